/*
 * Checks, by SMS code, that the user controls a phone number, for three flows chosen by the
 * fromIntent extra: "0" registration, "1" password change for the stored userName, and "2"
 * forgotten password. Pressing send validates the number. For flows 0 and 2 it first asks the
 * server through checkPhone whether the number is taken, then sendCode starts a 60-second button
 * countdown and asks SMSSDK for a code. SMSSDK reports back through eventHandler, which forwards
 * each event to handler; a successful code submission opens RegisterPassActivity with the number
 * and the same fromIntent. The num field is shared state: only the send click sets it, and it is
 * later used to submit the code and for the next screen.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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
import telnoza.com.cn.peixunjia.util.Config;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

public class RegisterVCodeActivity extends Activity {


    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.btn_reg_next)
    private Button btn_reg_next;
    @ViewInject(R.id.et_reg_phone)
    private EditText et_reg_phone;
    @ViewInject(R.id.btn_reg_send_vcode)
    private Button btn_reg_send_vcode;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.ll_reg_agreement)
    private LinearLayout ll_reg_agreement;
    @ViewInject(R.id.et_reg_vcode)
    private EditText et_reg_vcode;
    @ViewInject(R.id.tv_inc_title_right)
    private TextView tv_inc_title_right;
    private CountDown countDown;
    private Intent intent;
    /**
     * Empty until the send button is pressed; the submit buttons use it as it is, so submitting
     * before sending passes an empty number.
     */
    private String num = "";
    private String fromIntent;
    private String phone;
    private EventHandler eventHandler;
    /**
     * Set by checkPhone from the server reply: true only when the check returned 1200.
     */
    private boolean phoneFree=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reg_vcode);
        MyApplication.getInstance().addActivity(this);

        ViewUtils.inject(this);

        fromIntent = getIntent().getStringExtra("fromIntent");
        iv_inc_title_back.setVisibility(View.VISIBLE);

        // The userName saved at login doubles as the phone number here, and it is null when
        // nothing has been saved.
        phone = SharedPreferencesUtil.getStringData(getApplicationContext(),"userName",null);

        if (fromIntent.equals("1")){
            // Masks the middle digits for display, e.g. 13812345678 becomes 138****5678; it needs
            // at least 11 characters or substring throws, and the field is disabled, so the masked
            // text is never read back as the number.
            String phoneText = phone.substring(0,3)+"****"+phone.substring(7,11);
            //修改密码
            tv_inc_title_right.setVisibility(View.VISIBLE);
            ll_reg_agreement.setVisibility(View.GONE);
            btn_reg_next.setVisibility(View.GONE);
            tv_inc_title_right.setText("确定");
            tv_inc_title_main.setText("修改密码");
            et_reg_phone.setText(phoneText);
            et_reg_phone.setEnabled(false);
        }else if (fromIntent.equals("2")){
            //忘记密码
            tv_inc_title_right.setVisibility(View.GONE);
            ll_reg_agreement.setVisibility(View.VISIBLE);
            btn_reg_next.setVisibility(View.VISIBLE);
            tv_inc_title_main.setText("忘记密码");
        }else {
            tv_inc_title_right.setVisibility(View.GONE);
            ll_reg_agreement.setVisibility(View.VISIBLE);
            btn_reg_next.setVisibility(View.VISIBLE);
            tv_inc_title_main.setText(R.string.reg_title);
        }
        LogUtils.e("fromIntent:"+fromIntent);

        //初始化SDK
        SMSSDK.initSDK(this, Config.SMS_APPKEY, Config.SMS_APPSECRET);
        //创建回调
        eventHandler = new EventHandler() {
            //重写回调事件
            @Override
            public void afterEvent(int event, int result, Object data) {
                //将回调参数传给handler
                Message msg = new Message();
                // Packing event, result and data into a Message lets handleMessage do the toasts
                // and navigation on the thread that created handler, which is the main thread,
                // since the field is initialised while the activity is constructed.
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
    }

    @OnClick(value = {R.id.iv_inc_title_back,R.id.btn_reg_send_vcode,R.id.btn_reg_next,R.id.tv_inc_title_right})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;
            case R.id.btn_reg_send_vcode:
                // In change-password mode the number comes from preferences rather than from the
                // disabled, masked field, and no server check runs before the code is sent.
                if (fromIntent.equals("1")){
                    num = phone;
                }else {
                    num = et_reg_phone.getText().toString();
                }
                LogUtils.e("num:"+num);
                if (TextUtils.isEmpty(num)){
                    Toast.makeText(getApplicationContext(),"手机号码不能为空",Toast.LENGTH_SHORT).show();
                }else if (Utils.isPhoneNum(num)){
                    //手机号码格式正确
                    if (fromIntent.equals("1")){
                        sendCode();
                    }else if (fromIntent.equals("0")){
                        //注册，判断手机号码是否已经注册
                        checkPhone(num);
                    }else if (fromIntent.equals("2")){
                        //忘记密码，判断手机号码是否注册
                        checkPhone(num);
                    }

                }else {
                    Toast.makeText(getApplicationContext(),"手机号码格式错误",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_reg_next:
                if (!et_reg_vcode.getText().toString().equals("")){
                    // "86" is the country code given to SMSSDK; the outcome arrives through
                    // eventHandler, which receives events only after sendCode has registered it.
                    SMSSDK.submitVerificationCode("86",num,et_reg_vcode.getText().toString());
                }else {
                    Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_inc_title_right:
                if (!et_reg_vcode.getText().toString().equals("")){
                    // Same submission as the next button; in change-password mode this title-bar
                    // button is the only visible submit.
                    SMSSDK.submitVerificationCode("86",num,et_reg_vcode.getText().toString());
                }else {
                    Toast.makeText(getApplicationContext(),"请输入验证码",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码请求
     */
    public void sendCode(){
        // Each call builds a fresh 60 s timer ticking every second and registers eventHandler
        // again before requesting the code.
        countDown = new CountDown(60000,1000);
        //注册回调监听接口
        SMSSDK.registerEventHandler(eventHandler);
        countDown.start();
        SMSSDK.getVerificationCode("86",num);
    }

    /**
     * 发送按钮的倒计时
     */
    public class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_reg_send_vcode.setClickable(true);
            btn_reg_send_vcode.setText("发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_reg_send_vcode.setClickable(false);
            // Integer division floors the remaining time, e.g. 59999 ms shows as 59 seconds.
            btn_reg_send_vcode.setText(millisUntilFinished/1000+"秒");
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Any result other than RESULT_COMPLETE, whether for requesting or submitting a code,
            // shows the same wrong-code toast.
            if (result == SMSSDK.RESULT_COMPLETE){
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                    // 跳转到设置密码
                    intent = new Intent(getApplicationContext(),RegisterPassActivity.class);
                    intent.putExtra("phoneNum",num);
                    intent.putExtra("fromIntent",fromIntent);
                    startActivity(intent);
                    // Finishing here removes this screen, so going back from the password screen
                    // does not return to code entry.
                    finish();

                }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                    //获取验证码
                    Toast.makeText(getApplicationContext(),"验证码已发送",Toast.LENGTH_SHORT).show();

                }
            }else {
                Toast.makeText(getApplicationContext(),"验证码错误",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁回调监听接口
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    /**
     * 判断手机号码是否已经注册或是否存在，请求返回后再决定是否发送验证码
     */
    public void checkPhone(String num){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("username",num);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CHECK_PHONE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("检查手机号码或修改密码请求成功:"+responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result,ErrorCodeBean.class);
                // A 1200 reply marks the number as free; any other reply shows the server's msg
                // first, before the flow-specific decision below.
                if (errorCodeBean.errorCode.equals("1200")){
                    phoneFree = true;
                }else {
                    Toast.makeText(getApplicationContext(),errorCodeBean.msg,Toast.LENGTH_SHORT).show();
                    phoneFree = false;
                }
                // Registration sends a code only for a free number, and otherwise adds an
                // already-registered toast after the server's msg. Forgot-password sends only when
                // the check did not return 1200, the opposite outcome, and adds nothing when it
                // did.
                if (fromIntent.equals("0")){
                    //注册：未注册时发送验证码
                    if (phoneFree){
                        sendCode();
                    }else {
                        Toast.makeText(getApplicationContext(),"该手机号已注册",Toast.LENGTH_SHORT).show();
                    }
                }else if (fromIntent.equals("2")){
                    //忘记密码：已注册时发送验证码
                    if (!phoneFree){
                        sendCode();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed check is only logged, so no code is sent and the user sees nothing.
                LogUtils.e("检查手机号码或修改密码请求失败:"+s);
            }
        });
    }
}
