/*
 * Lists the "about me" items for the stored userId in a paged pull-to-refresh list and opens a
 * post's detail screen when an item is tapped. Pulling down resets currNo to 1 and replaces the
 * list; pulling up increments currNo and appends. isUp records which pull happened, so processData
 * knows whether to clear first and onFailure knows whether to roll the page back. Every response
 * processData handles is saved under "ABOUT_ME", and with no network getCache replays that saved
 * text through processData. A tap fetches the single post by communityId, copies it into
 * communityInfo and starts CommunityDetailActivity with it.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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

import telnoza.com.cn.peixunjia.adapter.AboutMeAdapter;
import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.AboutMeBean;
import telnoza.com.cn.peixunjia.bean.CommunityBean;
import telnoza.com.cn.peixunjia.bean.SinfoBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class AboutMeActivity extends Activity{
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.rl_about_me)
    private PullToRefreshListView rl_about_me;
    /**
     * Read once from preferences, null if never stored; it is sent with every request this screen
     * makes.
     */
    private String userId;
    /**
     * One list holds every loaded page and backs each adapter processData creates; item taps also
     * index into it.
     */
    private List<AboutMeBean.AboutMeInfo> aboutMeInfos = new ArrayList<AboutMeBean.AboutMeInfo>();
    /**
     * 1-based page number sent to the server as a string.
     */
    private int currNo;
    /**
     * True after a pull-up; processData then appends instead of clearing, and a failed request
     * rolls currNo back.
     */
    private boolean isUp = false;
    private Intent intent;
    /**
     * One object is reused for every tap and overwritten field by field before each launch of the
     * detail screen.
     */
    private CommunityBean.CommunityInfo communityInfo = new CommunityBean().new CommunityInfo();
    private SinfoBean sinfoBean;//请求数据的bean
    @ViewInject(R.id.fl_aboutme_nodata)
    private FrameLayout fl_aboutme_nodata;
    /**
     * Time of the last accepted item tap; zero means none yet, so the first tap always passes.
     */
    private long lastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_me);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("与我相关");
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        currNo = 1;
        getData();
        // BOTH enables pull-down refresh and pull-up paging on the same list.
        rl_about_me.setMode(PullToRefreshBase.Mode.BOTH);
        rl_about_me.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = false;
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                    // Offline, a pull-down shows the last saved response instead of requesting
                    // page 1.
                    getCache();
                } else {
                    currNo = 1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = true;
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                    // isUp is already true here, so processData would not clear; clearing first
                    // keeps the cached page from being appended after the items already shown.
                    aboutMeInfos.clear();
                    getCache();
                } else {
                    // The page advances before the request; getData's onFailure moves it back if
                    // the request fails.
                    currNo++;
                    getData();
                }
            }
        });
        rl_about_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps closer than 500 ms are dropped: after an accepted tap at 1000 ms, a tap at
                // 1300 ms is ignored and one at 1600 ms is accepted.
                if (lastClickTime == 0 || (System.currentTimeMillis() - lastClickTime) >= 500) {
                    // Row positions are shifted by one against aboutMeInfos, so position 1 maps to
                    // index 0.
                    lastClickTime = System.currentTimeMillis();
                    //阻止快速连续点击
                    //查询单条
                    getInfo(aboutMeInfos.get(position - 1).communityId);
                }
            }
        });
    }

    /**
     * 与我相关查询单条动态
     * @param id
     */
    public void getInfo(String id){
        // The request carries userId and the post id, and on success the result goes straight to
        // the detail screen.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.BASEURL + "/interface/community/queryInfo.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("与我相关查询单条动态成功:" + responseInfo.result);
                sinfoBean = GsonUtil.jsonToBean(responseInfo.result, SinfoBean.class);
                // A post deleted since the list was loaded comes back without data.
                if (!"1200".equals(sinfoBean.errorCode)) {
                    return;
                }
                // Only these fields are copied; the detail screen receives the object serialized
                // under the bundle key "data".
                communityInfo.commentNum = sinfoBean.data.commentNum;
                communityInfo.content = sinfoBean.data.content;
                communityInfo.createTimeStr = sinfoBean.data.createTimeStr;
                communityInfo.id = sinfoBean.data.id;
                communityInfo.type = sinfoBean.data.type;
                communityInfo.url = sinfoBean.data.url;
                communityInfo.userName = sinfoBean.data.userName;
                communityInfo.zamNum = sinfoBean.data.zamNum;
                communityInfo.userId = sinfoBean.data.userId;
                communityInfo.isZam = sinfoBean.data.isZam;
                intent = new Intent(getApplicationContext(), CommunityDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", communityInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("与我相关查询单条动态失败:"+s);
            }
        });
    }
    @OnClick({R.id.iv_inc_title_back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;
        }
    }
    public void getData(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        // The page number goes as a form field, for example "2" when the second page is requested.
        params.addBodyParameter("currNo",currNo+"");
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.ABOUT_ME, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("与我相关请求成功;"+responseInfo.result);
                processData(responseInfo.result);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("与我相关请求失败:"+s);
                // The refresh spinner must be stopped on failure too, because processData is never
                // reached.
                rl_about_me.onRefreshComplete();
                if (isUp) {
                    // Only a pull-up advanced the page, so only a pull-up rolls it back: at page 2
                    // a pull-up asks for 3, and a failure returns currNo to 2 so the next pull
                    // asks for 3 again.
                    currNo--;
                }
            }
        });
    }

    /**
     * 获取缓存
     */
    private void getCache(){
        // The spinner is stopped before the cache is read, so it stops even when nothing is
        // cached.
        rl_about_me.onRefreshComplete();
        String result = SharedPreferencesUtil.getStringData(getApplicationContext(), "ABOUT_ME", null);
        // A missing or empty cache leaves the list unchanged.
        if (!TextUtils.isEmpty(result)){
            processData(result);
        }
    }
    public void processData(String result){
        // A pull-up keeps earlier pages; any other call starts the list over.
        if (!isUp){
           aboutMeInfos.clear();
        }
        rl_about_me.onRefreshComplete();
        AboutMeBean aboutMeBean = GsonUtil.jsonToBean(result,AboutMeBean.class);
        //保存数据
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "ABOUT_ME", result);
        if (aboutMeBean.data.size()>0){
            fl_aboutme_nodata.setVisibility(View.GONE);
            aboutMeInfos.addAll(aboutMeBean.data);
            // A new adapter over the whole accumulated list is set on each non-empty response.
            AboutMeAdapter aboutMeAdapter = new AboutMeAdapter(this,aboutMeInfos);
            rl_about_me.setAdapter(aboutMeAdapter);
        }else {
            // An empty page after a pull-up means the end of the data, so the items already shown
            // stay and a toast reports it.
            if (isUp){
                fl_aboutme_nodata.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
            }else{
                // An empty first page or refresh shows the no-data placeholder.
                fl_aboutme_nodata.setVisibility(View.VISIBLE);
            }
        }
    }
}
