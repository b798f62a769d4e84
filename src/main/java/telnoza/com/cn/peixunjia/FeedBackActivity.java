/*
 * Collects a contact string and feedback text from two input fields and posts them, together with
 * the user ID read from shared preferences, to the feedback endpoint. onCreate sets up the title
 * bar and loads the user ID once. The confirm click copies both inputs into the phone and content
 * fields, checks them, and only then calls feedBack, which sends those stored values. The back
 * icon finishes the activity, and a response carrying the success code closes it as well.
 */
package telnoza.com.cn.peixunjia;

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
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class FeedBackActivity extends Activity {

	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;// 返回按钮

	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;

	@ViewInject(R.id.tv_inc_title_right)
	private TextView tv_inc_title_right;// 确认按钮

	@ViewInject(R.id.et_feedback_phone)
	private EditText et_feedback_phone;// 联系方式

	@ViewInject(R.id.et_feedback_content)
	private EditText et_feedback_content;// 反馈内容

	/**
	 * Filled from the inputs on each confirm click just before feedBack runs; feedBack reads these
	 * fields rather than the views, so the copy must come before the call.
	 */
	private String phone;

	private String content;

	/**
	 * Read once in onCreate with a null default, so the null is passed straight into the request
	 * body when no user ID is stored.
	 */
	private String userId;// 用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		MyApplication.getInstance().addActivity(this);
		// Binds the @ViewInject fields and the @OnClick handler from the inflated layout, so it
		// has to come after setContentView and before any field below is touched.
		ViewUtils.inject(this);
		// 设置返回按钮的可见
		iv_inc_title_back.setVisibility(View.VISIBLE);
		// 设置title名称
		tv_inc_title_main.setText("意见反馈");
		// 设置确认按钮的可见
		tv_inc_title_right.setVisibility(View.VISIBLE);
		tv_inc_title_right.setText("确定");

		// 初始化用户ID
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);

	}

	/**
	 * Only these two view IDs are routed here, so the default branch is not reached through this
	 * binding.
	 */
	@OnClick({ R.id.iv_inc_title_back, R.id.tv_inc_title_right })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inc_title_back:
			finish();
			break;
		case R.id.tv_inc_title_right:
			// 点击对反馈内容进行加载网络，上传网络后台数据
			phone = et_feedback_phone.getText().toString();
			content = et_feedback_content.getText().toString();
			// Phone is checked before content, so with both empty only the phone toast shows and
			// no request is sent.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "请填写联系方式", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 请求意见反馈
					feedBack();
				}
			}
			break;

		default:
			break;
		}
	}

	private void feedBack () {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Form body fields carry the values captured in onClick, under the keys userId, phone and
		// content.
		params.addBodyParameter("userId", userId);// 用户id
		params.addBodyParameter("phone", phone);// 电话号码
		params.addBodyParameter("content", content);// 内容
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.FEED_BACK, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.e("意见反馈请求失败:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("意见反馈请求成功:" + responseInfo.result);
				// The screen closes only when errorCode is "1200"; another code shows the server's
				// msg and keeps what was typed. A failed request only logs and leaves the screen open.
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// 请求成功
				if (errorCodeBean.errorCode.equals("1200")) {
					Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
					//完成反馈后，关闭界面
					finish();
				} else {
					Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
