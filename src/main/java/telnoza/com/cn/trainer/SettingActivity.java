/*
 * Settings screen that shows the cache size, switches push delivery on and off, clears the cache,
 * opens the feedback, about and password-change screens, and logs out. The push switch and the
 * JPush service are kept in step through the "isPush" preference string: "1" means on, "0" means
 * off, and a missing value counts as "1". Views must be injected by ViewUtils before any field is
 * used, and clicks reach onClick through its @OnClick annotation.
 */
package telnoza.com.cn.trainer;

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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.SlipButton;

/**
 * 系统设置页面
 * */
public class SettingActivity extends Activity {
	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;
	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;
	@ViewInject(R.id.tv_setting_cachesize)
	private TextView tv_setting_cachesize;
	@ViewInject(R.id.tv_setting_logout)
	private TextView tv_setting_logout;
	@ViewInject(R.id.slb_setting_push)
	private SlipButton slb_setting_push;
	@ViewInject(R.id.rl_feedback)
	private RelativeLayout rl_feedback;
	@ViewInject(R.id.rl_changepass)
	private RelativeLayout rl_changepass;
	/**
	 * Reused by each navigation branch of onClick; it holds only the last Intent started.
	 */
	private Intent intent;
	/**
	 * Cached copy of the "isPush" preference; it is read again on every toggle rather than
	 * trusted.
	 */
	private String isPush;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		// Must run after setContentView so the annotated fields resolve; every line below
		// dereferences them.
		ViewUtils.inject(this);
		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("系统设置");
		tv_setting_cachesize.setText(Utils.getCacheSize(getApplicationContext()));

		// The default "1" means a fresh install starts with push enabled and the switch shown on.
		isPush = SharedPreferencesUtil.getStringData(getApplicationContext(), "isPush", "1");
		if(isPush.equals("1")){
			slb_setting_push.setCheck(true);
		}else{
			slb_setting_push.setCheck(false);
		}
		slb_setting_push.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				isPush = SharedPreferencesUtil.getStringData(getApplicationContext(),"isPush","1");
				if(isPush.equals("1")){
					slb_setting_push.setCheck(false);
					JPushInterface.stopPush(getApplicationContext());
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isPush", "0");
				} else{
					slb_setting_push.setCheck(true);
					JPushInterface.resumePush(getApplicationContext());
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isPush", "1");
				}
			}
		});
	}
	@OnClick({ R.id.iv_inc_title_back, R.id.rl_feedback, R.id.rl_setting_about,
			R.id.rl_changepass, R.id.tv_setting_logout, R.id.tv_setting_cachesize })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_inc_title_back:// 返回键监听
			finish();
			break;
		case R.id.tv_setting_cachesize:
			new AlertDialog.Builder(this).setMessage("确定清除缓存吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.clearCache(getApplicationContext());

							Toast.makeText(getApplicationContext(), "缓存已清除",
									Toast.LENGTH_SHORT).show();
							// The label is set to a fixed "0KB" rather than being measured again
							// after clearing.
							tv_setting_cachesize.setText("0KB");
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
			break;
		case R.id.rl_feedback:// 意见反馈
			intent = new Intent(getApplicationContext(), FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setting_about:// 关于
			intent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_changepass:// 修改密码
			// RegisterVCodeActivity is reused for the password change, with the "fromIntent" extra
			// set to "1".
			intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
			intent.putExtra("fromIntent", "1");
			startActivity(intent);
			break;
		case R.id.tv_setting_logout:// 退出登录
			logout();
			break;
		}
	}

	/**
	 * 退出登录
	 * */
	private void logout() {
		// Logging out only deletes the "login" and "userId" preferences and closes this screen;
		// the push setting and the cache are left as they are.
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "login");
		SharedPreferencesUtil.removeStringData(getApplicationContext(), "userId");
		finish();
	}

}
