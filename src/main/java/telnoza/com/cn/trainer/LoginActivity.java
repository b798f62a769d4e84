/*
 * Handles user sign-in. The login button checks that both text fields are filled, then posts the
 * username, the password and the JPush registration ID to the login URL. When errorCode is "1200"
 * and data is non-empty, it writes the first record's profile fields to shared preferences. A
 * second POST then sends that stored user id to the token URL, saves a non-empty token and closes
 * the screen. The two requests are chained: gettoken runs inside the login success callback and
 * reads back values that were just saved.
 */
package telnoza.com.cn.trainer;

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
import telnoza.com.cn.trainer.bean.LoginBean;
import telnoza.com.cn.trainer.bean.TokenBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class LoginActivity extends Activity {

    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.et_login_user)
    private EditText et_login_user;
    @ViewInject(R.id.et_login_pass)
    private EditText et_login_pass;
    @ViewInject(R.id.iv_login_showpass)
    private ImageView iv_login_showpass;

    private Intent intent;
    private LoginBean loginBean;

    /**
     * Holds a copy of the data list from the last login response. gettoken reads element 0, so it
     * must be filled before that call.
     */
    private List<LoginBean.LoginInfo> loginInfos = new ArrayList<>();

    /**
     * Tracks the mask state for the eye icon. It starts true, so the first tap reveals the
     * password and the next tap masks it again.
     */
    private boolean isPassHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        // Binds the @ViewInject fields and the @OnClick handler from the layout just inflated. It
        // must follow setContentView and come before the title views below are used.
        ViewUtils.inject(this);

        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("用户登录");
    }

    /**
     * xUtils calls this private method by reflection for each listed view id.
     */
    @OnClick({R.id.iv_inc_title_back, R.id.btn_login, R.id.tv_login_reg, R.id.tv_login_forgetpass, R.id.iv_login_showpass})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_inc_title_back:
                finish();
                break;
            case R.id.btn_login:
                String user = et_login_user.getText().toString();
                String pass = et_login_pass.getText().toString();
                // The username is checked first, so when both fields are empty only the username
                // toast appears and no request is sent.
                if (TextUtils.isEmpty(user)) {
                    Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pass)) {
                    Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    checkLogin(user, pass);
                }
                break;
            case R.id.tv_login_reg:
                // The register and forgot-password links open the same activity. Only the
                // fromIntent extra differs, "0" here and "2" below.
                intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                intent.putExtra("fromIntent", "0");
                startActivity(intent);
                break;
            case R.id.tv_login_forgetpass:
                intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                intent.putExtra("fromIntent", "2");
                startActivity(intent);
                break;
            case R.id.iv_login_showpass:
                // Swapping the transformation method switches between plain and masked text, and
                // the icon is changed to match the new state.
                if (isPassHidden) {
                    et_login_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPassHidden = false;
                    iv_login_showpass.setBackgroundResource(R.mipmap.login_hide);
                } else {
                    et_login_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPassHidden = true;
                    iv_login_showpass.setBackgroundResource(R.mipmap.login_show);
                }
                // Puts the cursor back at the end of the text after the transformation method has
                // been swapped.
                Selection.setSelection(et_login_pass.getText(), et_login_pass.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the credentials asynchronously. The callbacks run later, so nothing after send in this
     * method can depend on the result.
     */
    private void checkLogin(String user, String pass) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", user);
        params.addBodyParameter("pwd", pass);
        // Adds the device's JPush registration ID to the login request as equNum.
        params.addBodyParameter("equNum", JPushInterface.getRegistrationID(getApplicationContext()));
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.LOGIN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("登录成功" + responseInfo.result);
                loginBean = GsonUtil.jsonToBean(responseInfo.result, LoginBean.class);
                // Any errorCode other than "1200" shows the server's msg text and saves nothing.
                if (loginBean.errorCode.equals("1200")) {
                    // With "1200" and an empty data list, nothing is saved, no toast is shown and
                    // no token is requested.
                    if (loginBean.data.size() > 0) {
                        // Stores the whole raw JSON response under "login", alongside the single
                        // fields written below.
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "login", responseInfo.result);
                        loginInfos.clear();
                        loginInfos.addAll(loginBean.data);
                        //保存数据
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", loginInfos.get(0).id);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", loginInfos.get(0).username);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userHeader", loginInfos.get(0).icon);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userNickName", loginInfos.get(0).nickName);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userJobyear", loginInfos.get(0).jobYear);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userPostion", loginInfos.get(0).post);
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSchool", loginInfos.get(0).school);
                        // A sex of 0 stores the first label, and any other value stores the
                        // second.
                        if (loginInfos.get(0).sex == 0) {
                            SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSex", "男");
                        } else {
                            SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSex", "女");
                        }
                        // Runs only after userId has been saved and loginInfos has been filled,
                        // because gettoken depends on both.
                        gettoken();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), loginBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed login request is only logged, so the screen stays open with no message
                // to the user.
                LogUtils.e("登录失败:" + s);
            }
        });
    }

    private void gettoken() {
        // Reads the userId just saved, falling back to the first login record's id if no value is
        // stored.
        String uId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", loginInfos.get(0).id);

        String username = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
        final String userpic = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", null) != null ? SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", null) : null;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", uId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.GET_TOKEN, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("---" + responseInfo.result);
                TokenBean tokenBean = GsonUtil.jsonToBean(responseInfo.result, TokenBean.class);
                // An empty or missing token leaves any previously stored "Token" value unchanged.
                if (!TextUtils.isEmpty(tokenBean.token)) {
                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "Token", tokenBean.token);
                }
                // Closes the login screen after any successful token response, whether or not a
                // token was saved.
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On token failure the profile data from the login step stays saved, but the
                // screen stays open.
                Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
