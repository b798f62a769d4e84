/*
 * Final registration screen. It receives user and pass from RegisterPassActivity and, when its
 * button is pressed, logs in with them plus the JPush registration ID. On code "1200" with at
 * least one record, the first record's id, username and icon are saved to shared preferences and
 * MainActivity starts. Any other code shows the server's message.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.LoginBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class RegisterSuccessActivity extends Activity {

    //查找头部返回按钮
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;

    //查找头部标题
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;

    //注册时输入的用户名和密码
    private String user, pass;

    //存储个人信息内容
    private List<LoginBean.LoginInfo> loginInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reg_success);
        // Adds this screen to the activity list kept by MyApplication.
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText(R.string.reg_title);
        user = getIntent().getStringExtra("user");
        pass = getIntent().getStringExtra("pass");
    }

    @OnClick({R.id.btn_reg_success, R.id.iv_inc_title_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inc_title_back:
                finish();
                break;
            case R.id.btn_reg_success:
                // The credentials come from the intent extras, so the user does not type them
                // again.
                checkLogin(user, pass);
                break;
        }
    }

    private void checkLogin(String user, String pass) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user);
        params.addBodyParameter("pwd", pass);
        // The JPush registration ID is sent as equNum along with the credentials.
        params.addBodyParameter("equNum", JPushInterface.getRegistrationID(getApplicationContext()));
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.LOGIN,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The raw reply is saved under "login" before its error code is checked,
                        // so an error reply is stored too.
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "login", responseInfo.result);
                        LogUtils.e("登录成功" + responseInfo.result);
                        LoginBean loginBean = GsonUtil.jsonToBean(responseInfo.result, LoginBean.class);
                        if (loginBean.errorCode.equals("1200")) {
                            // A success code with an empty data list does nothing: nothing is
                            // saved and no screen opens.
                            if (loginBean.data.size() > 0) {
                                // loginInfos is never cleared, so after repeated presses get(0)
                                // still returns the record from the first successful reply.
                                loginInfos.addAll(loginBean.data);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", loginInfos.get(0).id);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", loginInfos.get(0).username);
                                // userPhone is stored from the same username value as userName.
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userPhone", loginInfos.get(0).username);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userHeader", loginInfos.get(0).icon);
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), loginBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure is only logged; the user sees no message.
                        LogUtils.e("登录失败:" + s);
                    }
                });
    }
}
