/*
 * Drives the login screen: it collects a user name and password, lets the user toggle password
 * visibility, and links to the registration and password-recovery flows. Submitting posts the
 * credentials with the device's JPush registration ID. On a "1200" reply, the profile of the first
 * returned user is written to SharedPreferences. A second request then fetches a token for that
 * user ID. Only after a non-empty token is stored does it open MainActivity and close itself, so
 * the two requests always run in that order.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import telnoza.com.cn.peixunjia.bean.TokenBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {
    /**
     * The fields below are filled by ViewUtils.inject in onCreate and are null until that call has
     * run.
     */
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.iv_login_showpass)
    private ImageView iv_login_showpass;
    @ViewInject(R.id.et_login_user)
    private EditText et_login_user;
    @ViewInject(R.id.et_login_pass)
    private EditText et_login_pass;

    /**
     * Reused by the register and forgot-password branches; each branch overwrites it before
     * starting an activity.
     */
    private Intent intent;
    private LoginBean loginBean;
    /**
     * Holds the user entries from the latest successful login; gettoken reads its first element,
     * so it must be filled before that call.
     */
    private List<LoginBean.LoginInfo> loginInfos = new ArrayList<>();
    /**
     * Starts true to match an EditText that masks its input; each tap on the eye icon flips it
     * along with the transformation and the icon.
     */
    private boolean isPassHidden = true;//显示或隐藏密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        // Runs after setContentView, because injection looks up the annotated IDs in the inflated
        // layout and binds the click handler below.
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("用户登录");
    }

    /**
     * xUtils routes taps on all five listed views to this one method, which tells them apart by
     * view ID.
     */
    @OnClick({R.id.iv_inc_title_back, R.id.tv_login_reg, R.id.tv_login_forgetpass, R.id.btn_login, R.id.iv_login_showpass})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_inc_title_back://返回
                finish();
                break;

            case R.id.iv_login_showpass://显示或隐藏密码
                if (isPassHidden) {
                    et_login_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPassHidden = false;
                    iv_login_showpass.setBackgroundResource(R.mipmap.login_hide);
                } else {
                    et_login_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPassHidden = true;
                    iv_login_showpass.setBackgroundResource(R.mipmap.login_show);
                }
                // Changing the transformation method resets the cursor, so this moves it back to
                // the end of the typed password.
                Selection.setSelection(et_login_pass.getText(), et_login_pass.getText().length());
                break;
            case R.id.tv_login_reg://去注册
                intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                // Register and forgot-password open the same screen; only this extra ("0" here,
                // "2" below) tells that screen which flow to run.
                intent.putExtra("fromIntent", "0");
                startActivity(intent);
                break;
            case R.id.tv_login_forgetpass://忘记密码
                intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                intent.putExtra("fromIntent", "2");
                startActivity(intent);
                break;
            case R.id.btn_login://登录
                String user = et_login_user.getText().toString();
                String pass = et_login_pass.getText().toString();
                // Each empty-field check returns before any request is sent; neither value is
                // trimmed, so a string of spaces passes.
                if (TextUtils.isEmpty(user)) {
                    Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pass)) {
                    Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                checkLogin(user, pass);
                break;
        }
    }

    /**
     * 验证用户登录
     */
    private void checkLogin(String user, String pass) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user);
        params.addBodyParameter("pwd", pass);
        // The type flag is always "0". equNum carries the JPush registration ID, which ties this
        // device to the account for push delivery.
        params.addBodyParameter("type", "0");
        params.addBodyParameter("equNum", JPushInterface.getRegistrationID(getApplicationContext()));
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.LOGIN,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("登录成功" + responseInfo.result);
                        loginBean = GsonUtil.jsonToBean(responseInfo.result, LoginBean.class);
                        // Only "1200" counts as success; any other code shows the server's msg
                        // text. A "1200" reply with an empty data list does nothing and shows no
                        // message.
                        if (loginBean.errorCode.equals("1200")) {
                            if (loginBean.data.size() > 0) {
                                // The raw JSON reply is kept whole under "login", next to the
                                // separate per-field keys written below.
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "login", responseInfo.result);
                                // 只保留本次登录返回的用户信息
                                loginInfos.clear();
                                loginInfos.addAll(loginBean.data);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", loginInfos.get(0).id);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", loginInfos.get(0).username);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userPhone", loginInfos.get(0).username);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userHeader", loginInfos.get(0).icon);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userNickName", loginInfos.get(0).nickName);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userJobyear", loginInfos.get(0).jobYear);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userPostion", loginInfos.get(0).post);
                                SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSchool", loginInfos.get(0).school);
                                // Sex 0 is stored as "男"; any other value, not just 1, is stored
                                // as "女".
                                if (loginInfos.get(0).sex == 0) {
                                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSex", "男");
                                } else {
                                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSex", "女");
                                }


                                // Called only after userId has been saved, because gettoken reads
                                // that key back to build its request.
                                gettoken();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), loginBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed login request is only logged; the user sees no message and
                        // stays on this screen.
                        LogUtils.e("登录失败:"+s);
                    }
                });
    }

    /**
     * 获取token
     */
    private void gettoken() {
        // The default is the same first-entry ID just saved, so a successful read and the fallback
        // give the same value.
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", loginInfos.get(0).id);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.GET_TOKEN,
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("---getToken response received");
                        TokenBean tokenBean = GsonUtil.jsonToBean(responseInfo.result, TokenBean.class);
                        // Moving on requires a non-empty token; an empty one leaves the user on
                        // this screen with no message, even though the profile is already saved.
                        if (!TextUtils.isEmpty(tokenBean.token)) {
                            SharedPreferencesUtil.saveStringData(getApplicationContext(), "Tokenpeixunjia", tokenBean.token);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so pressing
                            // back from MainActivity does not return here.
                            finish();

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed token request only shows a toast; the profile saved by
                        // checkLogin stays in preferences.
                        Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
