/*
 * Collects a new password twice, checks it on the device, then posts it with the phone number
 * handed over by the previous screen to either the register endpoint or the change-password
 * endpoint. The fromIntent extra picks the mode once in onCreate: "0" means registration, and any
 * other value means a password change, which covers both the change and forgot-password flows
 * coming from RegisterVCodeActivity. A submit click runs checkPass, which stores the typed
 * password in the pass field. sendRequest then posts it, and processData reads the reply's
 * errorCode, where 1200 counts as success.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class RegisterPassActivity extends Activity {

    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.et_reg_pass)
    private EditText et_reg_pass;
    @ViewInject(R.id.et_reg_repass)
    private EditText et_reg_repass;
    @ViewInject(R.id.btn_reg_submit)
    private EditText btn_reg_submit;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    /**
     * Written by checkPass on every submit and read later by sendRequest and processData, so it
     * holds whatever was last typed.
     */
    private String pass;
    private String url;
    private String phoneNum;
    private String fromIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reg_pass);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);

        //获取传过来的手机号码
        phoneNum = getIntent().getStringExtra("phoneNum");
        // Both extras are expected: fromIntent is dereferenced right below, so a missing one fails
        // with a NullPointerException, and phoneNum becomes the username in the request.
        fromIntent = getIntent().getStringExtra("fromIntent");

        if (fromIntent.equals("0")) {
            url = Urls.REGISTER;
            tv_inc_title_main.setText(R.string.reg_title);
        } else {
            url = Urls.CHANGE_PASS;
            tv_inc_title_main.setText(R.string.change_pass);
        }

        iv_inc_title_back.setVisibility(View.VISIBLE);

    }

    @OnClick(value = {R.id.iv_inc_title_back,R.id.btn_reg_submit})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;
            case R.id.btn_reg_submit:
                // Only a password that passes every local check is sent, and checkPass has already
                // left its value in pass for sendRequest.
                if(checkPass()){
                    sendRequest();
                }
            default:
                break;

        }
    }

    /**
     * 请求网络
     */
    public void sendRequest(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username",phoneNum);
        params.addBodyParameter("pwd",pass);
        // Posts username and pwd to whichever url onCreate chose, so the same request serves
        // registration and password change.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("注册或修改密码请求成功:"+responseInfo.result);
                processData(responseInfo.result);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure is only logged, so the screen stays as it is and the user gets
                // no message.
                LogUtils.e("注册失败:"+s);
            }
        });
    }

    /**
     * 解析数据
     */
    public void processData(String result){
        ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(result,ErrorCodeBean.class);
        // Success is the string "1200"; any other code shows the server's msg as a toast and
        // leaves the typed fields untouched.
        if(errorCodeBean.errorCode.equals("1200")){
            //注册或修改密码成功
            LogUtils.e("注册或修改密码成功:");
            // Registration passes phone and password on so the next screen can log in with them,
            // and this screen stays open behind it; a password change instead closes this screen
            // after the toast.
            if (fromIntent.equals("0")){
                Intent intent = new Intent(getApplicationContext(),RegisterSuccessActivity.class);
                intent.putExtra("user",phoneNum);
                intent.putExtra("pass",pass);
                startActivity(intent);
            }else {
                Toast.makeText(getApplicationContext(),"密码修改成功",Toast.LENGTH_SHORT).show();
                finish();
            }

        }else {
            Toast.makeText(getApplicationContext(),errorCodeBean.msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 对输入的密码进行检查
     */
    private boolean checkPass(){
        boolean result;
        // The checks run in a fixed order and stop at the first failure: "ab c" fails the space
        // check and clears both fields, while "abc" confirmed as "abd" reaches the mismatch check
        // and clears only the confirmation.
        pass = et_reg_pass.getText().toString();
        String rePass = et_reg_repass.getText().toString();
        if (TextUtils.isEmpty(pass)){
            result =false;
            Toast.makeText(getApplicationContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
        }else if (pass.contains(" ")){
            result =false;
            Toast.makeText(getApplicationContext(),"密码不能包含空格，请重新输入",Toast.LENGTH_SHORT).show();
            et_reg_pass.setText("");
            et_reg_repass.setText("");
        }else if (TextUtils.isEmpty(rePass)){
            result =false;
            Toast.makeText(getApplicationContext(),"确认密码不能为空",Toast.LENGTH_SHORT).show();
        }else if (!pass.equals(rePass)){
            result =false;
            Toast.makeText(getApplicationContext(),"两次输入密码不一致",Toast.LENGTH_SHORT).show();
            et_reg_repass.setText("");
        }else {
            result = true;
        }
        return result;
    }
}
