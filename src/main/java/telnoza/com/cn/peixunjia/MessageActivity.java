/*
 * Shows a paged list of notifications for the stored user id, fetched by POST with a page number
 * and refreshed by pulling either end of the list. A pull-down resets the page to 1 and replaces
 * the list. A pull-up moves to the next page and appends to it. The isUp flag, set before each
 * request, tells processData which of the two to do. Each raw reply is saved in shared
 * preferences, and when there is no network the last reply is replayed through the same
 * processData path. Tapping an item opens the detail screen and marks the item read locally, and
 * onResume redraws the list on return.
 */
package telnoza.com.cn.peixunjia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

import telnoza.com.cn.peixunjia.adapter.MessageAdapter;
import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.MessageBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class MessageActivity extends FragmentActivity {
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.rl_message)
    private PullToRefreshListView rl_message;
    private String userId;
    /**
     * Page number sent to the server. It starts at 1, a pull-up raises it, and a failed request
     * lowers it again, so a failed request for page 2 leaves it at 1.
     */
    private int currNo=1;
    /**
     * The one list behind every adapter made in processData; a pull-down clears it and a pull-up
     * appends to it.
     */
    private List<MessageBean.MessageInfo> messageInfos=new ArrayList<MessageBean.MessageInfo>();
    private MessageAdapter messageAdapter;
    /**
     * True when the latest request came from a pull-up; processData reads it to choose between
     * appending and replacing.
     */
    private boolean isUp=false;
    /**
     * Set when a tapped item was marked read, so onResume knows the adapter must redraw.
     */
    private boolean dataChanged=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("消息通知");
        userId= SharedPreferencesUtil.getStringData(getApplicationContext(),"userId",null);
        // The first page is requested before the refresh listener is attached; isUp is still
        // false, so the result replaces the empty list.
        getData();
        rl_message.setMode(PullToRefreshBase.Mode.BOTH);
        rl_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp=false;
                // A result of 0 means no connection, so the cached last reply is shown instead of
                // sending a request.
                if (NetWorkUtil.hasNetWork(getApplicationContext())==0){
                    Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
                    getCache();
                }else {
                    currNo=1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp=true;
                if (NetWorkUtil.hasNetWork(getApplicationContext())==0){
                    Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
                    // processData does not clear the list in pull-up mode, so it is emptied here
                    // and the cached reply is shown on its own instead of being appended; currNo
                    // is left unchanged.
                    messageInfos.clear();
                    getCache();
                }else {
                    currNo++;
                    getData();
                }
            }
        });
    }

    @OnClick({R.id.iv_inc_title_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;
        }
    }




    public void getData(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("currNo",currNo+"");
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MESSAGE_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("获取消息通知成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("获取消息通知失败:" + s);
                // The refresh indicator has to be stopped here as well, because processData is
                // never reached on failure.
                rl_message.onRefreshComplete();
                // Undoes the pull-up increment so the next pull-up asks for the same page again.
                if (isUp) {
                    currNo--;
                }
            }
        });
    }



    public void processData(String json){
        // Both branches stop the refresh indicator. Only a pull-down empties the list, and the
        // adapter is notified at once so the ListView is not left showing rows from a list that is
        // now empty.
        if (isUp){
            rl_message.onRefreshComplete();
        }else {
            messageInfos.clear();
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
            rl_message.onRefreshComplete();
        }

        MessageBean messageBean=GsonUtil.jsonToBean(json,MessageBean.class);
        // The raw reply is cached before its error code is checked, so the cache holds the latest
        // reply whatever its code.
        SharedPreferencesUtil.saveStringData(getApplicationContext(),"MESSAGE_LIST",json);
        // "1200" is the code this screen treats as success; any other code shows the server's msg
        // as a toast.
        if (messageBean.errorCode.equals("1200")){
            // An empty page adds nothing and keeps the current adapter, so a pull-up past the last
            // page leaves the list as it was.
            if (messageBean.data.size()>0){
                messageInfos.addAll(messageBean.data);
                // Each non-empty result sets a new adapter and click listener, all backed by the
                // same messageInfos list.
                messageAdapter=new MessageAdapter(getApplicationContext(),messageInfos);
                rl_message.setAdapter(messageAdapter);
                rl_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // list positions are offset by one for the pull-to-refresh header
                        Intent intent=new Intent(getApplicationContext(),MessageDetailActivity.class);
                        intent.putExtra("id", messageInfos.get(position-1).id);
                        intent.putExtra("time",messageInfos.get(position-1).createTimeName);
                        startActivity(intent);
                        LogUtils.e(messageInfos.get(position-1).content+"=========");
                        // Only the local copy is marked read; the change appears when onResume
                        // notifies the adapter after the detail screen closes.
                        messageInfos.get(position-1).isRead="1";
                        dataChanged=true;
                    }
                });
            }
        }else {
            Toast.makeText(getApplicationContext(),messageBean.msg,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Replays the cached reply through processData, where the current isUp decides whether to
     * append or replace; nothing happens if no reply has been stored.
     */
    public void getCache(){
        String json=SharedPreferencesUtil.getStringData(getApplicationContext(), "MESSAGE_LIST",null);
        if (!TextUtils.isEmpty(json)){
            processData(json);
        }
    }

    @Override
    protected void onResume() {
        // dataChanged is set only by the item click listener, which exists only after an adapter
        // has been set, so messageAdapter is non-null here.
        if (dataChanged){
            messageAdapter.notifyDataSetChanged();
            dataChanged=false;
        }
        super.onResume();
    }
}
