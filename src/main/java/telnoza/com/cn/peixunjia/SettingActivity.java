/*
 * Hosts the settings screen: a push on/off switch stored under the "isPush" preference, a
 * cache-size label that also clears the cache, and links to the change-password, feedback and
 * about screens. onCreate builds the views and the push state, and onClick routes each tap by view
 * id. Logout posts the user id to the server, then clears the stored login keys and closes the
 * screen.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.SlipButton;
import telnoza.com.cn.peixunjia.util.Urls;

public class SettingActivity extends Activity {

	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;// 返回键

	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;// 标题

	@ViewInject(R.id.tv_setting_logout)
	private TextView tv_setting_logout;// 注销登录

	@ViewInject(R.id.rl_changepass)
	private RelativeLayout rl_changepass;// 更改密码

	@ViewInject(R.id.rl_feedback)
	private RelativeLayout rl_feedback;// 意见反馈

	@ViewInject(R.id.slb_setting_push)
	private SlipButton slb_setting_push;// 消息推送推送按钮

	@ViewInject(R.id.tv_setting_cachesize)
	private TextView tv_setting_cachesize;// 缓存

	private Intent intent;// 跳转

	/**
	 * Cached "isPush" preference: "1" means push is on, any other stored value means off; the
	 * default "1" leaves push on until the user turns it off.
	 */
	private String isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws when the
		// window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		// Injection has to follow setContentView so the annotated ids resolve to views in the
		// inflated layout.
		ViewUtils.inject(this);
		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("系统设置");
		// Shows the current cache size once on entry; it is not refreshed again unless the cache
		// is cleared below.
		tv_setting_cachesize.setText(Utils.getCacheSize(getApplicationContext()));
		isPush = SharedPreferencesUtil.getStringData(getApplicationContext(), "isPush", "1");
		// Only the exact string "1" turns the switch on, so a missing key (read as "1") shows it
		// on.
		if (isPush.equals("1")) {
			slb_setting_push.setCheck(true);
		} else {
			slb_setting_push.setCheck(false);
		}
		slb_setting_push.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {// 推送开关监听
				isPush = SharedPreferencesUtil.getStringData(getApplicationContext(), "isPush", "1");
				if (isPush.equals("1")) {
					slb_setting_push.setCheck(false);
					JPushInterface.stopPush(getApplicationContext());
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isPush", "0");
				} else {
					slb_setting_push.setCheck(true);
					JPushInterface.resumePush(getApplicationContext());
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isPush", "1");
				}
			}
		});
	}

	@OnClick({ R.id.iv_inc_title_back, R.id.rl_changepass, R.id.rl_feedback, R.id.rl_setting_about, R.id.tv_setting_logout, R.id.tv_setting_cachesize })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_inc_title_back:// 返回
			finish();
			break;

		case R.id.rl_changepass:// 修改密码
			// The "fromIntent" extra of "1" is what tells the shared verification-code screen to
			// run in change-password mode.
			intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
			intent.putExtra("fromIntent", "1");
			startActivity(intent);
			break;

		case R.id.rl_feedback:
			intent = new Intent(getApplicationContext(), FeedBackActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_setting_about:
			intent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_setting_logout:
			logout();
			break;

		// Clearing needs confirmation; the cancel button does nothing but close the dialog.
		case R.id.tv_setting_cachesize:
			// 清除缓存
			new AlertDialog.Builder(this).setMessage("确定清除缓存吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Utils.clearCache(getApplicationContext());
					Toast.makeText(getApplicationContext(), "缓存已清除", Toast.LENGTH_SHORT).show();
					// The label is set to "0KB" directly instead of measuring the cache again.
					tv_setting_cachesize.setText("0KB");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			}).show();
			break;
		default:
			break;
		}
	}

	private void logout() {
		// A missing userId is sent as an empty string rather than null.
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", "");

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 注销登录时,传入用户id
		params.addBodyParameter("userId", userId);

		// The result of this asynchronous POST is only logged; neither callback changes any state.
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.BASEURL + "/interface/auser/loginOut.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("注销登录请求成功:" + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("注销登录请求失败:" + s);
			}
		});

		// The local login keys are removed and the screen closes right after the request is sent,
		// without waiting for the server, so logout takes effect locally even when the request
		// fails.
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "login");
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "userId");
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "userNickName");
		finish();
	}
}
