/*
 * Shows the signed-in user's profile fields and avatar, all read from SharedPreferences, with an
 * edit button that opens EditeMyInfoDetailActivity. onCreate runs inintdata, which loads the
 * avatar through initUserInfo, wires the back and edit buttons, and fills the text fields.
 * onResume repeats the avatar load and the field reads, so values stored while the screen was
 * hidden appear on return. initUserInfo parses the stored login JSON into loginInfos, then does
 * one of three things: shows a cached round avatar, downloads one via setHeader, or falls back to
 * the default asset.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.LoginBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;

public class MyInfoDetailActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.ll_myinfo_head)
	private LinearLayout ll_myinfo_head;
	@ViewInject(R.id.tv_myinfo_username)
	private TextView tv_myinfo_username;
	@ViewInject(R.id.tv_myinfo_sex)
	private TextView tv_myinfo_sex;
	@ViewInject(R.id.tv_myinfo_school)
	private TextView tv_myinfo_school;
	@ViewInject(R.id.tv_myinfo_position)
	private TextView tv_myinfo_position;
	@ViewInject(R.id.tv_myinfo_jobyear)
	private TextView tv_myinfo_jobyear;
	@ViewInject(R.id.tv_myinfo_nickname)
	private TextView tv_myinfo_nickname;
	@ViewInject(R.id.tv_edite)
	private TextView tv_edite;
	private String userName;
	private String userSex;
	private String userSchool;
	private String userPostion;
	private String userJobyear;
	private String userId;
	private String userNickName;
	private String userHeader;
	private LoginBean loginBean;
	/**
	 * Every initUserInfo call appends to this list, and that happens in onCreate and each
	 * onResume, so it can hold repeated records. setHeader only reads index 0.
	 */
	private List<LoginBean.LoginInfo> loginInfos = new ArrayList<LoginBean.LoginInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myinfo_activity);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		inintdata();
	}

	private void inintdata() {
		// The avatar is loaded before the text fields, from preferences separate from the fields'
		// keys.
		initUserInfo();
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_edite.setVisibility(View.VISIBLE);
		tv_edite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EditeMyInfoDetailActivity.class);
				startActivity(intent);
			}
		});
		tv_main_title.setText("我的资料");
		// Each field comes from its own preference key. The same reads and setText calls are
		// repeated in onResume.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
		userNickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userNickName", null);
		userJobyear = SharedPreferencesUtil.getStringData(getApplicationContext(), "userJobyear", null);
		userPostion = SharedPreferencesUtil.getStringData(getApplicationContext(), "userPostion", null);
		userSchool = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSchool", null);
		userSex = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSex", null);
		tv_myinfo_jobyear.setText(userJobyear);
		tv_myinfo_username.setText(userName);
		tv_myinfo_sex.setText(userSex);
		tv_myinfo_school.setText(userSchool);
		tv_myinfo_position.setText(userPostion);
		tv_myinfo_nickname.setText(userNickName);
		
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		LinearLayout rl_username = (LinearLayout) findViewById(R.id.rl_username);
		LinearLayout rl_nickname = (LinearLayout) findViewById(R.id.rl_nickname);
		LinearLayout rl_sex = (LinearLayout) findViewById(R.id.rl_sex);
		LinearLayout rl_school = (LinearLayout) findViewById(R.id.rl_school);
		LinearLayout rl_position = (LinearLayout) findViewById(R.id.rl_position);
		LinearLayout rl_jobyear = (LinearLayout) findViewById(R.id.rl_jobyear);
	}
	public void initUserInfo() {
		// Expects the "login" preference to hold LoginBean JSON with a data list. setHeader later
		// needs at least one entry in it.
		String logininfo = SharedPreferencesUtil.getStringData(getApplicationContext(), "login", null);
		loginBean = GsonUtil.jsonToBean(logininfo, LoginBean.class);
		loginInfos.addAll(loginBean.data);
		userHeader  = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", null);
		// A non-empty "userHeader" preference means an avatar exists. The local userHeader.png is
		// used if present, otherwise it is downloaded. An empty value shows the default asset.
		if(!TextUtils.isEmpty(userHeader)){
			String storeDirectory = Utils.tempFilePath(getApplicationContext())+"/userHeader.png";
			File file = new File(storeDirectory);
			if(file.exists()){
				Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext())+"/userHeader.png",ll_myinfo_head);
			}else {
				setHeader();
			}
		}else {
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.display(ll_myinfo_head,"assets/default_header.png");
		}
	}
	
	public void setHeader() {
		HttpUtils httpUtils = new HttpUtils();
		// Downloads to the same path initUserInfo checks, so later calls find the cached file and
		// skip the download.
		httpUtils.download(loginInfos.get(0).icon, Utils.tempFilePath(getApplicationContext())+"/userHeader.png", new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e("下载头像请求成功:"+String.valueOf(responseInfo.result));
				// The round image is set only after a successful download. On failure the error is
				// just logged and the head view keeps what it showed.
				Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext())+"/userHeader.png", ll_myinfo_head);
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("下载头像请求失败:"+s);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs initUserInfo, so an avatar cached or changed while the screen was hidden is
		// picked up.
		initUserInfo();
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
		userNickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "userNickName", null);
		userJobyear = SharedPreferencesUtil.getStringData(getApplicationContext(), "userJobyear", null);
		userPostion = SharedPreferencesUtil.getStringData(getApplicationContext(), "userPostion", null);
		userSchool = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSchool", null);
		userSex = SharedPreferencesUtil.getStringData(getApplicationContext(), "userSex", null);
		tv_myinfo_jobyear.setText(userJobyear);
		tv_myinfo_username.setText(userName);
		tv_myinfo_sex.setText(userSex);
		tv_myinfo_school.setText(userSchool);
		tv_myinfo_position.setText(userPostion);
		tv_myinfo_nickname.setText(userNickName);
	}
}
