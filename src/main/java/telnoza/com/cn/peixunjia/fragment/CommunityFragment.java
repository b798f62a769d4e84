/*
 * Shows a paged community list fetched by POST and lets the user open, refresh and page through
 * it. getData posts pageNo and userId, and processData handles each reply. On a pull-down (isUp
 * false) processData replaces the list; on a pull-up (isUp true) it appends. It also saves each
 * raw reply under "COMMUNITY_LIST", and getCache replays that reply when there is no network.
 * Results from the detail screen and SharedPreferences flags read in onResume then patch the list
 * in place, using the indexes recorded when an item was clicked.
 */
package telnoza.com.cn.peixunjia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.CommunityDetailActivity;
import telnoza.com.cn.peixunjia.LoginActivity;
import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.RegisterVCodeActivity;
import telnoza.com.cn.peixunjia.adapter.CommunityListAdapter;
import telnoza.com.cn.peixunjia.base.BaseFragment;
import telnoza.com.cn.peixunjia.bean.CommunityBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class CommunityFragment extends BaseFragment {

    @ViewInject(R.id.fl_community_nodata)
    private FrameLayout fl_community_nodata;
    @ViewInject(R.id.rl_community)
    private PullToRefreshListView rl_community;
    /**
     * Holds every loaded item in page order and is handed to the adapter when the adapter is
     * created; every change to it is followed by notifyDataSetChanged.
     */
    private List<CommunityBean.CommunityInfo> communityInfoList = new ArrayList<>();
    /**
     * The page number sent to the server, reset to 1 by a pull-down. A pull-up raises it before
     * the request, and a failed pull-up lowers it again: with page 2 loaded, a pull-up asks for 3,
     * and if that request fails pageNo returns to 2 so the next pull-up asks for 3 again.
     */
    private int pageNo;
    private Intent intent;
    private CommunityListAdapter communityListAdapter;
    /**
     * Set by each pull before loading, and read by processData and onFailure to choose between
     * appending and replacing and whether to undo the page increment.
     */
    private boolean isUp = false;
    private int listId;
    @ViewInject(R.id.ll_community_loading)
    private LinearLayout ll_community_loading;
    private int openedIndex = 0;
    @ViewInject(R.id.ll_frag_community)
    private LinearLayout ll_frag_community;

    @Override
    public View initView(LayoutInflater inflater) {
        // Reset each time the view is built, so before any click listId points at the first item.
        listId = 0;
        View view = inflater.inflate(R.layout.frag_community, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //1.获取第一页社区
        pageNo = 1;
        // isUp is still false here, so the first reply replaces the list rather than appending to
        // it.
        getData();
        /**
         * 社区点击事件
         */
        rl_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions are one higher than communityInfoList indexes, so both fields
                // hold the list index of the opened item. openedIndex drives deletion in onResume, and
                // listId drives the result update in onActivityResult.
                openedIndex = position - 1;
                listId = position - 1;
                intent = new Intent(getActivity(), CommunityDetailActivity.class);
                Bundle bundle = new Bundle();
                CommunityBean.CommunityInfo communityInfo = communityInfoList.get(position - 1);
                bundle.putSerializable("data", communityInfo);
                intent.putExtras(bundle);
                // The item goes out as the serializable "data" extra; the detail screen's answer
                // comes back through onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        /**
         * 下拉刷新、上拉加载
         */
        rl_community.setMode(PullToRefreshBase.Mode.BOTH);
        rl_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = false;
                // A result of 0 is treated as offline, and the cached reply is shown instead of
                // making a request.
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                    getCache();
                } else {
                    pageNo = 1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = true;
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                    // Because isUp is true, processData would append the cached reply, so the list
                    // is emptied first to make the cached page replace it.
                    communityInfoList.clear();
                    getCache();
                } else {
                    // Incremented before the request; onFailure undoes this when the request
                    // fails.
                    pageNo++;
                    getData();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. Only code 1 is handled: it copies the like
        // state, like count, comment count and comments from the "result" extra into the item at
        // listId, leaving its other fields as they were.
        switch (resultCode) {
            case 1:
                CommunityBean.CommunityInfo communityInfo = (CommunityBean.CommunityInfo) data.getSerializableExtra("result");
                communityInfoList.get(listId).isZam = communityInfo.isZam;
                communityInfoList.get(listId).zamNum = communityInfo.zamNum;
                communityInfoList.get(listId).commentNum = communityInfo.commentNum;
                communityInfoList.get(listId).comments = communityInfo.comments;
                communityListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // This layout is hidden on every resume, whether or not a reload follows.
        ll_frag_community.setVisibility(View.GONE);
        // The "publish" flag is reset to "0" before refetching, so each flag set causes one
        // reload. The reload is of page one, as a pull down loads it.
        if (SharedPreferencesUtil.getStringData(getActivity(), "publish", "0").equals("1")) {
            SharedPreferencesUtil.saveStringData(getActivity(), "publish", "0");
            isUp = false;
            pageNo = 1;
            getData();
        }
        if (SharedPreferencesUtil.getStringData(getActivity(), "com_del", "0").equals("1")) {
            //删除
            if (communityListAdapter != null) {
                // A "com_del" flag of "1" removes the item opened last (openedIndex), but only once an
                // adapter exists. The flag is cleared either way.
                communityInfoList.remove(openedIndex);
                communityListAdapter.notifyDataSetChanged();
            }
            SharedPreferencesUtil.saveStringData(getActivity(), "com_del", "0");
        }
    }

    @OnClick({R.id.tv_frag_community_reg, R.id.tv_frag_community_login})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_frag_community_reg:
                intent = new Intent(getActivity(), RegisterVCodeActivity.class);
                intent.putExtra("fromIntent", "");
                startActivity(intent);
                break;
            case R.id.tv_frag_community_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
        }


    }

    /**
     * Sends pageNo and the stored userId (null if none is saved) and returns at once. On success
     * the reply goes to processData; on failure the pull indicator is stopped and the list is left
     * as it was.
     */
    public void getData() {
        String userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageNo", pageNo + "");
        params.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区列表请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区列表请求失败:" + s);
                rl_community.onRefreshComplete();
                if (isUp) {
                    // Only pull-ups raised pageNo, so only they undo it; a failed pull-down keeps
                    // page 1.
                    pageNo--;
                }
            }
        });
    }

    /**
     * Ends the pull and reuses the last saved server response, if one is saved.
     */
    private void getCache() {
        rl_community.onRefreshComplete();
        String result = SharedPreferencesUtil.getStringData(getActivity(), "COMMUNITY_LIST", null);
        if (!TextUtils.isEmpty(result)) {
            processData(result);
        }
    }


    /**
     * Used by both the network and cache paths. It clears the list first unless appending, stops
     * the pull indicator, parses the reply, then chooses among three outcomes: show data, report
     * the end of paging, or show the empty view.
     */
    public void processData(String result) {
        ll_community_loading.setVisibility(View.GONE);
        if (!isUp) {
            communityInfoList.clear();
        }
        rl_community.onRefreshComplete();
        CommunityBean communityBean = GsonUtil.jsonToBean(result, CommunityBean.class);

        // The reply is saved before it is checked, so an empty or error reply also becomes the
        // cached copy.
        SharedPreferencesUtil.saveStringData(getActivity(), "COMMUNITY_LIST", result);
        // An error answer carries no data list (or no bean, for an empty body).
        if (communityBean != null && communityBean.data != null && communityBean.data.size() > 0) {
            fl_community_nodata.setVisibility(View.GONE);
            communityInfoList.addAll(communityBean.data);
            // The adapter is built on the first non-empty response; later ones are told to it, so
            // a page added below keeps the list where it was.
            if (communityListAdapter == null) {
                communityListAdapter = new CommunityListAdapter(context, communityInfoList);
                rl_community.setAdapter(communityListAdapter);
            }
        } else if (isUp) {
            fl_community_nodata.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
        } else {
            fl_community_nodata.setVisibility(View.VISIBLE);
        }
        // Runs on every path because the list may have been cleared even when nothing was added.
        if (communityListAdapter != null) {
            communityListAdapter.notifyDataSetChanged();
        }
    }
}
