/*
 * Shows a paged, pull-to-refresh list of message notifications for the stored user. onCreate
 * injects the views, reads the user id and fetches page 1. Pull-down resets the page to 1 and
 * pull-up moves to the next page, and both call getData, which posts userId and currNo and passes
 * the reply to processData. processData replaces or appends items, rebuilds the adapter and saves
 * the raw JSON, which getCache replays when there is no network. The isUp flag is set by each pull
 * before a request; it decides whether results replace or append, and whether a failed request
 * rolls the page back.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import telnoza.com.cn.trainer.adapter.MessageAdapter;
import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.MessageBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

/*消息通知*/
public class MessageActivity extends Activity {
    @ViewInject(R.id.rl_message)
    private PullToRefreshListView rl_message;
    private String userId;//用户id
    /**
     * Page number sent to the server; pull-down resets it to 1, and pull-up increments it before
     * requesting and decrements it again if that request fails.
     */
    private int currNo = 1;//当前页数
    private List<MessageBean.MessageInfo> messageInfos = new ArrayList<MessageBean.MessageInfo>();
    private MessageAdapter messageAdapter;
    /**
     * Set by each pull handler before getData or getCache runs; processData and onFailure read it
     * to choose between appending and replacing.
     */
    private boolean isUp=false;//是否为上拉刷新
    //inner
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);
        //将本实例添加到容器中
        MyApplication.getInstance().addActivity(this);
        // Fills the @ViewInject fields, so it must run after setContentView and before the title
        // views are touched.
        ViewUtils.inject(this);

        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("消息通知");

        //获取用户的Id
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        //请求数据
        getData();

        //设置上下拉刷新
        rl_message.setMode(PullToRefreshBase.Mode.BOTH);
        rl_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = false;
                //没有网络时加载缓存数据
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                    getCache();
                } else {
                    currNo = 1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = true;
                //没有网络时加载缓存数据
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    //在获取缓存之前先清空，防止重复
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                    // isUp is true here, so processData will not clear the list itself; without
                    // this clear the cached page would be appended onto what is already shown.
                    messageInfos.clear();
                    getCache();
                } else {
                    // For example, from page 2 a pull-up requests page 3; if that request fails,
                    // currNo goes back to 2.
                    currNo++;
                    getData();
                }
            }
        });

    }

    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("currNo", currNo + "");
        // The callbacks arrive asynchronously; the refresh spinner is stopped in processData on
        // success or in onFailure.
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                Urls.MESSAGE_LIST,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("获取消息通知成功:" + responseInfo.result);
                        processData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("获取消息通知失败:" + s);
                        rl_message.onRefreshComplete();
                        if (isUp) {
                            // Undoes the increment from onPullUpToRefresh so the next pull-up
                            // retries the same page.
                            currNo--;
                        }
                    }
                }
        );

    }

    public void processData(String result) {
        //上下拉刷新完成
        if (isUp==true) {
            rl_message.onRefreshComplete();
        } else {
            messageInfos.clear();
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
            rl_message.onRefreshComplete();
        }

        MessageBean messageBean = GsonUtil.jsonToBean(result, MessageBean.class);
        //将JSON字符串保存到SharedPreferences
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "MESSAGE_LIST", result);

        // "1200" is treated as success; any other code shows the server's msg instead.
        if (messageBean.errorCode.equals("1200")) {
            if (messageBean.data.size() > 0) {
                //将消息通知的数据添加到集合中
                messageInfos.addAll(messageBean.data);
                // A new adapter is built for each non-empty result, always over the same shared
                // list.
                messageAdapter = new MessageAdapter(getApplicationContext(), messageInfos);
                rl_message.setAdapter(messageAdapter);

                rl_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //列表带有刷新头部，位置需减一
                        Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
                        // For example, tapping the first message gives position 1, which reads
                        // index 0.
                        intent.putExtra("id",messageInfos.get(position-1).id);
                        intent.putExtra("time",messageInfos.get(position-1).createTimeName);
                        startActivity(intent);
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), messageBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    //获取缓存的数据，用于处理不同状况下的数据显示
    public void getCache() {
        String cache = SharedPreferencesUtil.getStringData(getApplicationContext(), "MESSAGE_LIST", null);
        // A missing or empty cache leaves both the list and the refresh spinner untouched.
        if (TextUtils.isEmpty(cache) == false) {
            processData(cache);
        }
    }

    //inner click
    @OnClick({R.id.iv_inc_title_back})
    public void onClick(View v) {
        switch (v.getId()) {
            //标题返回
            case R.id.iv_inc_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
