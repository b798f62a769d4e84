/*
 * Shows a paged, pull-to-refresh list of community posts, either the signed-in user's own or, when
 * the intent extra flag is "1", those of the user given by the uId, cusername and cicon extras.
 * onCreate injects the views, registers this activity as RongIM's user-info provider, reads
 * identity data in initData and fires the first getData request. getData posts to one of two URLs.
 * processData parses the reply into myPublishInfos, stores the raw JSON under MY_PUBLISH and
 * rebuilds the adapter, and getCache replays that stored JSON when there is no network. Clicking a
 * row opens CommunityDetailActivity for a result, and onActivityResult writes the returned counts
 * back into that row.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.adapter.MyPublishAdapter;
import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.CommunityBean;
import telnoza.com.cn.peixunjia.bean.MyPublishBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.PublishPopupWindow;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 我的发布
 */
public class MyPublishActivity extends Activity implements RongIM.UserInfoProvider {

    @ViewInject(R.id.iv_inc_title_back) private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main) private TextView tv_inc_title_main;
    @ViewInject(R.id.tv_inc_title_right) private TextView tv_inc_title_right;
    @ViewInject(R.id.iv_mypublish_header) private ImageView iv_mypublish_header;
    @ViewInject(R.id.tv_mypublish_name) private TextView tv_mypublish_name;
    @ViewInject(R.id.rl_header_my_publish) private RelativeLayout rl_header_my_publish;
    @ViewInject(R.id.rl_my_publish) private PullToRefreshListView rl_my_publish;
    @ViewInject(R.id.fl_publish_nodata) private FrameLayout fl_publish_nodata;
    /**
     * The signed-in user's id and name from SharedPreferences; they are sent with every request,
     * and getUserInfo answers for them.
     */
    private String userId;
    private String userName;
    private String usericon;
    /**
     * Avatar of the user whose posts are shown when flag is "1"; it is passed to the adapter and
     * to the detail page.
     */
    private String cicon;
    /**
     * Page number sent to the server; it is set to 1 in initData and on pull-down, and raised by
     * one on each pull-up.
     */
    private int currNo;
    private String username;
    private Intent intent;
    private MyPublishAdapter myPublishAdapter;
    private List<MyPublishBean.MyPublishInfo> myPublishInfos = new ArrayList<>();
    //是否上拉（加载更多）
    private boolean isUp = false;
    /**
     * One instance is reused for every row click; its fields are overwritten before each launch of
     * the detail page.
     */
    private CommunityBean.CommunityInfo communityInfo = new CommunityBean().new CommunityInfo();
    private PublishPopupWindow publishPopupWindow;
    /**
     * When this is "1", the page shows the posts of uId; any other value, including null, shows
     * the signed-in user's own posts.
     */
    private String flag;
    private String uId;
    /**
     * Stays "" unless flag is "1"; it is handed to the adapter either way.
     */
    private String cusername ="";
    /**
     * Index into myPublishInfos of the last clicked row, kept so onActivityResult knows which
     * entry to update.
     */
    private int listId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_publish);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        // Lets the chat UI resolve names and avatars through getUserInfo below.
        RongIM.setUserInfoProvider(this,true);
        // initData must run before getData, because getData reads flag, uId, userId and currNo,
        // which initData sets.
        initData();
        getData();

        // BOTH enables pull-down to reload page 1 and pull-up to load the next page.
        rl_my_publish.setMode(PullToRefreshBase.Mode.BOTH);
        rl_my_publish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Clearing isUp makes processData replace the list instead of appending to it;
                // with no network, the cached response is shown instead.
                isUp = false;
                if (NetWorkUtil.hasNetWork(getApplicationContext())== 0) {
                    Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
                    getCache();
                }else{
                    currNo = 1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                isUp = true;
                if (NetWorkUtil.hasNetWork(getApplicationContext())==0) {
                    Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
                    // isUp is true here, so processData will not clear the list; clearing it now
                    // keeps the cached rows from being appended a second time.
                    myPublishInfos.clear();
                    getCache();
                }else{
                    // For example, currNo goes from 1 to 2 and page 2 is requested; if the request
                    // fails, onFailure puts it back to 1, so the next pull-up asks for page 2
                    // again.
                    currNo++;
                    getData();
                }
            }
        });
        rl_my_publish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is one higher than the data index, so position 1 maps to
                // myPublishInfos entry 0.
                listId = position-1;
                // readNum travels to the detail page as commentNum, and onActivityResult parses
                // the returned commentNum back into readNum.
                communityInfo.commentNum = "" + myPublishInfos.get(position-1).readNum;
                communityInfo.content = myPublishInfos.get(position-1).content;
                communityInfo.createTimeStr = myPublishInfos.get(position-1).createTimeName;
                communityInfo.id = myPublishInfos.get(position-1).id;
                communityInfo.type = myPublishInfos.get(position-1).type;
                communityInfo.url = myPublishInfos.get(position-1).url;
                // The author shown on the detail page follows flag: the viewed user for "1",
                // otherwise the signed-in user.
                communityInfo.userName = "1".equals(flag) ? cusername : userName;
                communityInfo.zamNum = ""+myPublishInfos.get(position-1).zamNum;
                communityInfo.userId = "1".equals(flag) ? uId : userId;
                communityInfo.isZam = myPublishInfos.get(position-1).isZam;
                intent = new Intent(getApplicationContext(), CommunityDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",communityInfo);
                intent.putExtras(bundle);
                intent.putExtra("flag",flag);
                intent.putExtra("icon",cicon);
                // Request code 1; the reply is read in onActivityResult, which switches on the
                // result code.
                startActivityForResult(intent, 1);
            }
        });
    }

    public void initData(){
        username = SharedPreferencesUtil.getStringData(getApplicationContext(),"nickname", null);
        usericon = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", null);
        String text = "我的发布";
        String right = "发布";
        flag = getIntent().getStringExtra("flag");
        // Taking the flag "1" branch sets up the other-user view: it hides the own-profile header
        // and renames the right button to send a message.
        if(!TextUtils.isEmpty(flag)&&flag.equals("1")){
            uId = getIntent().getStringExtra("uId");
            cicon = getIntent().getStringExtra("cicon");
            LogUtils.e("---------------cicon---"+cicon);
            cusername = getIntent().getStringExtra("cusername");
            rl_header_my_publish.setVisibility(View.GONE);
            right = "发消息";
            text = cusername;
        }else{
            rl_header_my_publish.setVisibility(View.VISIBLE);
        }
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_right.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText(text);
        tv_inc_title_right.setText(right);

        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
        LogUtils.e("--------"+uId+"-----"+userId);
        currNo = 1;

        // The header always shows the signed-in user's stored avatar file and userName, not the
        // nickname read above.
        Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext()) + "/userHeader.png", iv_mypublish_header);
        tv_mypublish_name.setText(userName);
    }

    @OnClick({R.id.iv_inc_title_back,R.id.tv_inc_title_right,R.id.rl_header_my_publish})
    private void onClick(View v){
        switch(v.getId()){
            case R.id.iv_inc_title_back://返回
                finish();
                break;
            case R.id.tv_inc_title_right://发布
                if(!TextUtils.isEmpty(flag)&&flag.equals("1")){
                    Uri uri = Uri.parse("rong://" + getApplicationContext().getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation")
                            .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("title", cusername) // 传入会话页面标题
                            .appendQueryParameter("targetId", uId).build();
                    intent = new Intent(Intent.ACTION_VIEW,uri);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }else{
                    // The popup drops down under the title bar include, and its buttons are
                    // handled by onClickListener at the end of this class.
                    publishPopupWindow = new PublishPopupWindow(getApplicationContext(), onClickListener);
                    publishPopupWindow.showAsDropDown(findViewById(R.id.inc_mypublish));
                }
                break;
            case R.id.rl_header_my_publish://跳转到我的详细信息页面
                intent = new Intent(getApplicationContext(), MyInfoDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void getData(){
        String url = Urls.MY_PUBLISH;
        String pageParam = "currNo";
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // In other-user mode, the request goes to COMMUNITY_LIST with an extra uId, and the page
        // is sent as pageNo instead of currNo. For example, page 2 sends uId, userId and pageNo=2.
        if (!TextUtils.isEmpty(flag)&&flag.equals("1")){
            requestParams.addBodyParameter("uId",uId);
            url = Urls.COMMUNITY_LIST;
            pageParam = "pageNo";
        }
        requestParams.addBodyParameter("userId",userId);
        requestParams.addBodyParameter(pageParam, "" + currNo);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("我的发布请求成功:"+responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("我的发布请求失败:"+s);
                // Stops the spinner and, for a failed pull-up, undoes the page increment made
                // before the request.
                rl_my_publish.onRefreshComplete();
                if (isUp) {
                    currNo--;
                }
            }
        });
    }

    //取出缓存
    private void getCache(){
        // Ends the refresh animation even when nothing is cached; in that case the list is left as
        // it was.
        rl_my_publish.onRefreshComplete();
        String cache = SharedPreferencesUtil.getStringData(getApplicationContext(), "MY_PUBLISH",null);
        if(!TextUtils.isEmpty(cache)){
            processData(cache);
        }
    }

    public void processData(String result){
        // Shared by the network and cache paths; it relies on isUp to decide whether the reply
        // replaces or extends the list.
        rl_my_publish.onRefreshComplete();
        if (!isUp){
            myPublishInfos.clear();
        }
        MyPublishBean myPublishBean = GsonUtil.jsonToBean(result, MyPublishBean.class);
        // The raw text is saved before errorCode is checked, so every parsed response, including a
        // replayed cache, becomes the new cache.
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "MY_PUBLISH", result);
        // Only errorCode "1200" updates the list; any other code shows the server's msg and leaves
        // the rows unchanged.
        if (myPublishBean.errorCode.equals("1200")){
            if(myPublishBean.data.size() > 0) {
                fl_publish_nodata.setVisibility(View.GONE);
                myPublishInfos.addAll(myPublishBean.data);
                // A new adapter is built over the whole accumulated list on every page, rather
                // than notifying the old one.
                myPublishAdapter = new MyPublishAdapter(this, myPublishInfos,flag,cusername,cicon);
                rl_my_publish.setAdapter(myPublishAdapter);
            }else{
                // An empty page on pull-up keeps the existing rows and shows a toast; on a reload,
                // the list was already cleared at the start, so the empty placeholder is shown.
                if(isUp){
                    fl_publish_nodata.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"没有更多数据",Toast.LENGTH_SHORT).show();
                }else {
                    fl_publish_nodata.setVisibility(View.VISIBLE);
                }
            }
        }else{
            Toast.makeText(getApplicationContext(),myPublishBean.msg,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("requestCode"+requestCode+"resultCode"+resultCode);
        // Result code 1 carries the updated CommunityInfo under "result"; its zamNum and
        // commentNum strings are parsed back to ints for the row at listId.
        switch (resultCode){
            case 1:
                CommunityBean.CommunityInfo communityInfo = (CommunityBean.CommunityInfo) data.getSerializableExtra("result");
                LogUtils.e(myPublishInfos.get(listId).isZam+"----"+communityInfo.isZam);
                myPublishInfos.get(listId).isZam = communityInfo.isZam;
                myPublishInfos.get(listId).zamNum = Integer.parseInt(communityInfo.zamNum);
                myPublishInfos.get(listId).readNum = Integer.parseInt(communityInfo.commentNum);
                // Redraws the updated row; this uses the adapter built by the most recent
                // processData call.
                myPublishAdapter.notifyDataSetChanged();
                break;
        }
    }

    //实现UserInfo接口
    @Override
    public UserInfo getUserInfo(String s) {
        // uId is checked first; outside other-user mode uId is null, so equals returns false and
        // the lookup falls through to userId. Ids matching neither get null.
        if (s.equals(uId)){
            return new UserInfo(uId, cusername ,Uri.parse(cicon));
        }else  if (s.equals(userId)){
            return new UserInfo(userId, userName ,Uri.parse(usericon));
        }else {
            return null;
        }
    }

    /**
     * Handles the four publish choices in the popup. Text and image both open PublishTextActivity,
     * told apart by the extra flag "text" or "textimg", and each choice dismisses the popup after
     * starting its page.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_popup_publish_text://文字
                    intent = new Intent(getApplicationContext(), PublishTextActivity.class);
                    intent.putExtra("flag", "text");
                    startActivity(intent);
                    publishPopupWindow.dismiss();
                    break;
                case R.id.rb_popup_publish_img://图片
                    intent = new Intent(getApplicationContext(), PublishTextActivity.class);
                    intent.putExtra("flag", "textimg");
                    startActivity(intent);
                    publishPopupWindow.dismiss();
                    break;
                case R.id.rb_popup_publish_audio://音频
                    intent = new Intent(getApplicationContext(), PublishAudioActivity.class);
                    startActivity(intent);
                    publishPopupWindow.dismiss();
                    break;
                case R.id.rb_popup_publish_video://视频
                    intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                    startActivity(intent);
                    publishPopupWindow.dismiss();
                    break;
            }
        }
    };

}
