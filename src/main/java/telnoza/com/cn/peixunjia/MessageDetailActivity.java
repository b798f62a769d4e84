/*
 * Loads and shows the text of one notification, named by the id passed in the launching intent
 * along with its display time. onCreate reads the intent extras and the stored user id, then posts
 * both ids to the detail endpoint. processData parses the reply and fills the two text views,
 * taking the content from the first data item and the time from the intent.
 */
package telnoza.com.cn.peixunjia;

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

import telnoza.com.cn.peixunjia.bean.MessageDetailBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class MessageDetailActivity extends Activity {
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    /**
     * These views are looked up with findViewById instead of being injected, so they can only be
     * used after setContentView.
     */
    private TextView tv_detail_message_time,tv_detail_message_content;
    /**
     * id and time come from the extras that MessageActivity's item click puts in the intent;
     * userId comes from shared preferences.
     */
    private String id,userId;
    private String time;
    /**
     * Collects the parsed detail items; only the first element is ever shown.
     */
    private List<MessageDetailBean.MessageDetailInfo> messageDetailInfos=new ArrayList<MessageDetailBean.MessageDetailInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_message);
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("消息通知详情");
        tv_detail_message_time= (TextView) findViewById(R.id.tv_detail_message_time);
        tv_detail_message_content= (TextView) findViewById(R.id.tv_detail_message_content);
        id=getIntent().getStringExtra("id");
        time=getIntent().getStringExtra("time");
        userId= SharedPreferencesUtil.getStringData(getApplicationContext(),"userId",null);
        // The request starts after both text views are bound, because the success callback writes
        // into them.
        getData();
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
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("id",id);
        params.addBodyParameter("userId",userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MESSAGE_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("消息详情请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure only a log entry is written, and the text views stay empty.
                LogUtils.e("消息详情请求失败:" + s);
            }
        });
    }


    public void processData(String json){
        MessageDetailBean messageDetailBean=GsonUtil.jsonToBean(json,MessageDetailBean.class);
        // Uses the same "1200" success code as the list screen; other codes show the server's msg
        // as a toast.
        if (messageDetailBean.errorCode.equals("1200")){
            // An empty data list leaves both text views unchanged.
            if (messageDetailBean.data.size()>0){
                messageDetailInfos.addAll(messageDetailBean.data);
                tv_detail_message_time.setText(time);
                tv_detail_message_content.setText(messageDetailInfos.get(0).content);
            }
        }else {
            Toast.makeText(getApplicationContext(),messageDetailBean.msg,Toast.LENGTH_SHORT).show();
        }
    }
}
