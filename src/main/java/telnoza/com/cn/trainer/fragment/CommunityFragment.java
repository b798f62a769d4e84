/*
 * Shows the paged community post list in a pull-to-refresh view, loading pages by POST and falling
 * back to the last saved reply when offline. Every reply, live or cached, goes through
 * processData, which parses it, stores the raw text under COMMUNITY_LIST and either replaces or
 * extends communityInfoList depending on isUp. pageNo and isUp are shared by the refresh
 * callbacks, getData and processData, so each gesture sets them before getData runs. Tapping a
 * post opens its detail screen for a result, and listId tells onActivityResult which entry to
 * update.
 */
package telnoza.com.cn.trainer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

import telnoza.com.cn.trainer.CommunityDetailActivity;
import telnoza.com.cn.trainer.LoginActivity;
import telnoza.com.cn.trainer.R;
import telnoza.com.cn.trainer.RegisterVCodeActivity;
import telnoza.com.cn.trainer.adapter.CommunityListAdapter;
import telnoza.com.cn.peixunjia.base.BaseFragment;
import telnoza.com.cn.trainer.bean.CommunityBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 社区页面
 */
public class CommunityFragment extends BaseFragment {

    @ViewInject(R.id.rl_community)
    private PullToRefreshListView rl_community;
    @ViewInject(R.id.ll_community_loading)
    private LinearLayout ll_community_loading;
    @ViewInject(R.id.ll_frag_community)
    private LinearLayout ll_frag_community;
    private Intent intent;
    private CommunityListAdapter communityListAdapter;
    private int pageNo;   //当前页
    /**
     * Data index of the last tapped post; onActivityResult writes the detail screen's answer back
     * into this entry.
     */
    private int listId;
    /**
     * Holds every post shown, across all loaded pages; each adapter is built over this same list,
     * so clearing or adding to it changes the view once the adapter is notified.
     */
    private List<CommunityBean.CommunityInfo> communityInfoList = new ArrayList<>();
    /**
     * Read by processData to choose append or replace, and by the failure callback to undo a page
     * step.
     */
    private boolean isUp = false;  //是否是上拉


    @Override
    public View initView(LayoutInflater inflater) {
        listId = 0;
        View fragment = inflater.inflate(R.layout.frag_community, null);
        // Fills the @ViewInject fields from the inflated layout; they stay null until this runs.
        ViewUtils.inject(this, fragment);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pageNo = 1;
        getData();  //社区列表

        //设置Item点击事件
        rl_community.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of data indices, so position 1 is communityInfoList
                // entry 0.
                listId = position - 1;
                intent = new Intent(getActivity(), CommunityDetailActivity.class);
                Bundle bundle = new Bundle();
                CommunityBean.CommunityInfo communityInfo = communityInfoList.get(position - 1);
                bundle.putSerializable("data", communityInfo);
                intent.putExtras(bundle);
                // The request code is not checked; onActivityResult acts on result code 1 only.
                startActivityForResult(intent, 0);
            }
        });

        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        rl_community.setMode(PullToRefreshBase.Mode.BOTH);
        rl_community.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  //下拉刷新
                isUp = false;
                // A hasNetWork result of 0 is treated as offline, and the cached reply is shown
                // instead of sending a request.
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                    getCache();
                } else {
                    // Pull-down restarts at page 1, and processData clears the list because isUp
                    // is false.
                    pageNo = 1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //上拉加载

                isUp = true;
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                    // processData does not clear the list on pull-up, so it is cleared here; the
                    // cached reply then replaces the list instead of being appended.
                    communityInfoList.clear();
                    getCache();
                } else {
                    // Advances before the request, e.g. 2 becomes 3; the failure callback steps
                    // back to 2 if the request fails.
                    pageNo++;
                    getData();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 carries a post back; any other code leaves the list unchanged.
        switch (resultCode) {
            case 1:
                // The post comes back under "result"; its isZam, zamNum, commentNum and comments
                // are copied onto the entry at listId, and the entry's other fields are kept.
                CommunityBean.CommunityInfo communityInfo = (CommunityBean.CommunityInfo) data.getSerializableExtra("result");
                //刷新适配器数据
                communityInfoList.get(listId).isZam = communityInfo.isZam;      //是否点赞
                communityInfoList.get(listId).zamNum = communityInfo.zamNum;   //点赞数
                communityInfoList.get(listId).commentNum = communityInfo.commentNum;   //评论数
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

        // Runs on every resume, so ll_frag_community is shown while no userId is saved and hidden
        // after returning from a successful login.
        String userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
        if (TextUtils.isEmpty(userId)) {
            ll_frag_community.setVisibility(View.VISIBLE);//未登录
        } else {
            ll_frag_community.setVisibility(View.GONE);  //已登录

        }

        if (SharedPreferencesUtil.getStringData(getActivity(), "publish", "0").equals("1")) {
            // The flag is removed before reloading so the next resume does not reload again; the
            // reload restarts at page 1 and replaces the list.
            SharedPreferencesUtil.removeStringData(getActivity(), "publish"); //判断是否发帖子后 刷新数据
            isUp = false;
            pageNo = 1;
            getData();//社区列表
        }
    }

    @OnClick({R.id.tv_frag_community_reg, R.id.tv_frag_community_login})
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_frag_community_reg:  //注册
                intent = new Intent(getActivity(), RegisterVCodeActivity.class);
                intent.putExtra("fromIntent", "");
                startActivity(intent);
                break;
            case R.id.tv_frag_community_login:  //登录
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /***
     * 获取社区数据接口：
     */
    public void getData() {

        // Same saved preference onResume checks; the request is sent whether or not a user is
        // logged in.
        String userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("userId", userId);

        // On success, processData stops the refresh indicator and updates the list.
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_LIST, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        LogUtils.e("社区列表请求成功:" + result.result);
                        processData(result.result);
                    }

                    @Override
                    public void onFailure(HttpException exception, String errMsg) {

                        LogUtils.e("社区列表请求失败:" + errMsg);
                        // processData is not reached on failure, so the pull indicator is stopped
                        // here.
                        rl_community.onRefreshComplete();
                        // Undoes a pull-up's pageNo++ so the next pull-up asks for the same page;
                        // a failed pull-down leaves pageNo at 1.
                        if (isUp) {
                            pageNo--;
                        }
                    }
                });
    }

    /**
     * 获取缓存数据
     */
    private void getCache() {

        // Stopped first because processData, which would also stop it, is skipped when nothing is
        // cached.
        rl_community.onRefreshComplete();
        // This is the last reply processData received, whichever page it was.
        String result = SharedPreferencesUtil.getStringData(getActivity(), "COMMUNITY_LIST", null);
        if (!TextUtils.isEmpty(result)) {
            processData(result);
        }

    }

    public void processData(String result) {

        ll_community_loading.setVisibility(View.GONE);
        if (!isUp) {
            communityInfoList.clear();  //每次请求前清空已经存在的数据 但是上拉加载需要分页 不必清空
        }

        rl_community.onRefreshComplete();

        // The raw text is saved as received, and getCache later passes that same text back through
        // this method.
        CommunityBean communityBean = GsonUtil.jsonToBean(result, CommunityBean.class);
        SharedPreferencesUtil.saveStringData(getActivity(), "COMMUNITY_LIST", result);
        // An error answer carries no data list (or no bean, for an empty body).
        if (communityBean != null && communityBean.data != null && communityBean.data.size() > 0) {
            // Each reply with posts builds a new adapter over the shared list and sets it on the
            // view.
            communityInfoList.addAll(communityBean.data);
            communityListAdapter = new CommunityListAdapter(context, communityInfoList);
            rl_community.setAdapter(communityListAdapter);
        } else {
            // On pull-up an empty reply shows a "no more data" notice; after a pull-down the list
            // simply stays cleared.
            if (isUp) {
                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs in both branches: after a pull-down with no posts it makes the existing adapter
        // show the emptied list; the adapter is null until the first reply with posts.
        if (communityListAdapter != null) {
            communityListAdapter.notifyDataSetChanged();
        }
    }

}
