/*
 * Shows the registration-complete screen and, when its button is pressed, logs in with the phone
 * number and password handed over by RegisterPassActivity. A successful login stores the first
 * returned user's id, username and icon in shared preferences. RegisterVCodeActivity later reads
 * that userName back as the phone number. The screen then opens MainActivity and calls
 * MyApplication's exit.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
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

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.LoginBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.MainActivity;

public class RegisterSuccessActivity extends Activity {

    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    private String user;
    private String pass;
    /**
     * Filled only by appending and never cleared, so get(0) below returns the first user from the
     * first successful login even if the button is pressed again.
     */
    private List<LoginBean.LoginInfo> loginInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reg_success);
        MyApplication.getInstance().addActivity(this);

        ViewUtils.inject(this);

        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText(R.string.reg_title);

        // Read once here and reused unchanged for every login attempt made from this screen.
        user = getIntent().getStringExtra("user");
        pass = getIntent().getStringExtra("pass");
    }

    @OnClick(value = {R.id.iv_inc_title_back,R.id.btn_reg_success})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;
            case R.id.btn_reg_success:
                // Each press sends its own login request with the stored credentials.
                checkLogin(user,pass);
                break;
            default:
                break;
        }
    }

    private void checkLogin(String user,String pass){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user);
        params.addBodyParameter("pwd", pass);
        // 设备号目前写死
        params.addBodyParameter("equNum", "213");
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.LOGIN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("登录成功"+responseInfo.result);
                LoginBean loginBean = GsonUtil.jsonToBean(responseInfo.result, LoginBean.class);
                // Only the string "1200" counts as success, and a success with an empty data list
                // does nothing visible: no preferences are written and no screen is opened.
                if (loginBean.errorCode.equals("1200")) {
                    if (loginBean.data.size() > 0) {
                        loginInfos.addAll(loginBean.data);
                        // 保存用户信息(id 昵称 头像地址)
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", loginInfos.get(0).id);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", loginInfos.get(0).username);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userHeader", loginInfos.get(0).icon);
                        // 跳转到主页面
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // The MainActivity launch is requested before exit() runs, and the
                        // existing comment below says exit() closes the open activities.
                        startActivity(intent);
                        // 关闭所有activity
                        MyApplication.getInstance().exit();
                    }
                } else {
                    //登录不成功
                    Toast.makeText(getApplicationContext(), loginBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failures are only logged; the user sees no message and can press the
                // button again.
                LogUtils.e("登录失败:"+s);
            }
        });
    }
}
