/*
 * Collects a contact phone and feedback text from two input fields and posts them, with the stored
 * user id, to the feedback endpoint. onCreate builds the screen and reads userId. onClick handles
 * the back and confirm buttons, and confirm validates both fields before feedBack sends a POST.
 * The JSON reply is parsed into an ErrorCodeBean, and the activity closes only when errorCode is
 * "1200"; otherwise the server's msg is shown.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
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
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class FeedBackActivity extends Activity {

	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;
	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;
	@ViewInject(R.id.tv_inc_title_right)
	private TextView tv_inc_title_right;
	@ViewInject(R.id.et_feedback_phone)
	private EditText et_feedback_phone;
	@ViewInject(R.id.et_feedback_content)
	private EditText et_feedback_content;

	/**
	 * phone and content are captured at click time and read later by feedBack when it builds the
	 * request body, so validation and sending see the same values.
	 */
	private String phone;
	private String content;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		MyApplication.getInstance().addActivity(this);
		// Injection must follow setContentView so the annotated fields resolve to views in
		// activity_feedback; until then they are null.
		ViewUtils.inject(this);

		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("意见反馈");
		tv_inc_title_right.setVisibility(View.VISIBLE);
		tv_inc_title_right.setText("确定");

		// 获取用户id
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
	}

	@OnClick({ R.id.iv_inc_title_back, R.id.tv_inc_title_right })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inc_title_back:
			this.finish();
			break;
		case R.id.tv_inc_title_right:
			phone = et_feedback_phone.getText().toString();
			content = et_feedback_content.getText().toString();
			// Phone is checked first, so when both fields are empty only the contact-method prompt
			// appears and no request is sent.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "请填写联系方式", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			feedBack();
			break;
		}
	}

	private void feedBack() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("content", content);

		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.FEED_BACK,
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("意见反馈请求成功:" + responseInfo.result);
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// Only the code "1200" counts as success; any other code keeps the form open with
				// the user's input and shows the server's msg.
				if (errorCodeBean.errorCode.equals("1200")) {
					Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
					FeedBackActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// A network failure is only logged, so the user gets no toast and the form stays
				// as filled in.
				LogUtils.e("意见反馈请求失败:" + msg);
			}
		});
	}

}
