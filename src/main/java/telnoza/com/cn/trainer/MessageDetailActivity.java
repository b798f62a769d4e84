/*
 * Shows the detail of one notification. onCreate reads the id and time from the Intent extras and
 * the stored user id, then calls getData, which posts id and userId and hands the reply to
 * processData. On the success code, processData shows the time taken from the Intent and the
 * content of the first returned item; on any other code it shows the server message in a toast.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import telnoza.com.cn.trainer.bean.MessageDetailBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

/*消息通知详情*/
public class MessageDetailActivity extends Activity {
    private TextView tv_detail_message_time;
    private TextView tv_detail_message_content;
    /**
     * Message id from the list screen's "id" extra, sent as the request's id parameter.
     */
    private String id;
    /**
     * Display time taken from the "time" extra rather than from the detail reply.
     */
    private String time;
    private String userId;//用户id
    /**
     * Collects the returned items, but only the first is ever displayed.
     */
    private List<MessageDetailBean.MessageDetailInfo> messageDetailInfos = new ArrayList<MessageDetailBean.MessageDetailInfo>();
    //inner
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_message);
        // Injects only the two title views; the detail text views are looked up with findViewById
        // below.
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("消息通知详情");

        tv_detail_message_time = (TextView) findViewById(R.id.tv_detail_message_time);
        tv_detail_message_content = (TextView) findViewById(R.id.tv_detail_message_content);

        id = getIntent().getStringExtra("id");
        time = getIntent().getStringExtra("time");
        //获取用户的Id
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        //请求数据
        getData();

    }

    //inner click
    @OnClick({R.id.iv_inc_title_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inc_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("userId", userId);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                Urls.MESSAGE_DETAIL,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("消息详情请求成功:" + responseInfo.result);
                        processData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure is only logged, and the screen keeps its empty text views.
                        LogUtils.e("消息详情请求失败:" + s);
                    }
                }
        );
    }

    public void processData(String result) {
        MessageDetailBean messageDetailBean = GsonUtil.jsonToBean(result, MessageDetailBean.class);
        // Uses the same "1200" success code as the list screen.
        if (messageDetailBean.errorCode.equals("1200")) {
            if (messageDetailBean.data.size() > 0) {
                messageDetailInfos.addAll(messageDetailBean.data);
                tv_detail_message_time.setText(time);
               // Only the first item's content is shown; any further items are ignored.
               tv_detail_message_content.setText(messageDetailInfos.get(0).content);
            }
        } else {
            Toast.makeText(getApplicationContext(), messageDetailBean.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
