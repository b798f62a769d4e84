/*
 * Shows and edits the logged-in user's profile: on creation it loads saved values from
 * SharedPreferences into the text rows and shows the avatar from a cached local file, a download
 * or a bundled default. Each tappable row opens a dialog, and a confirmed value is POSTed to
 * Urls.MY_INFO with the stored userId. Only when the parsed errorCode equals "1200" is the new
 * value written back to SharedPreferences. Avatar changes run as a chain of activity results:
 * camera (request 0) or gallery (request 1) feeds the system crop (request 2), whose bitmap is
 * cached as userHeader.png, shown rounded and uploaded.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.CommenBean;
import telnoza.com.cn.peixunjia.bean.LoginBean;
import telnoza.com.cn.peixunjia.bean.MyFocusBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.wheel.ChangeJobyearDialog;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * Serves as the one click listener for the back icon and all seven profile rows; onClick
 * dispatches on the clicked view's id.
 */
public class EditeMyInfoDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the camera or gallery intent built inside the avatar dialog, reassigned on each
	 * choice.
	 */
	private Intent intent;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_myinfo_username)
	private TextView tv_myinfo_username;
	@ViewInject(R.id.tv_myinfo_nickname)
	private TextView tv_myinfo_nickname;
	@ViewInject(R.id.tv_myinfo_jobyear)
	private TextView tv_myinfo_jobyear;
	@ViewInject(R.id.tv_myinfo_position)
	private TextView tv_myinfo_position;
	@ViewInject(R.id.tv_myinfo_sex)
	private TextView tv_myinfo_sex;
	@ViewInject(R.id.tv_myinfo_school)
	private TextView tv_myinfo_school;
	@ViewInject(R.id.ll_myinfo_head)
	private LinearLayout ll_myinfo_head;
	/**
	 * Replaced by a new HttpUtils before every request, so each send uses a fresh instance.
	 */
	private HttpUtils httpUtils;
	/**
	 * Loaded in inintdata and sent as the "id" body parameter of every update request, so it must
	 * be read before any row is tapped.
	 */
	private String userId;
	private String userName;
	private String userNickName;
	private String userJobyear;
	private String userPostion;
	private String userSex;
	private String userSchool;
	private String userHeader;
	private EditText edittext;
	/**
	 * Labels of the list dialog currently shown; the dialog's which index maps into it (0 camera,
	 * 1 gallery for the avatar; 0 男, 1 女 for sex).
	 */
	private String[] strs;
	/**
	 * Year labels handed to ChangeJobyearDialog, rebuilt on each tap of the job-year row.
	 */
	private List<String> jobyears=new ArrayList<String>();
	private LoginBean loginBean;
	/**
	 * Filled from LoginBean.data in initUserInfo; setHeader takes the icon URL of entry 0.
	 */
	private List<LoginBean.LoginInfo> loginInfos=new ArrayList<LoginBean.LoginInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, otherwise
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editemyinfo_activity);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields from the layout, so it has to follow setContentView and
		// come before inintdata, which uses those views.
		ViewUtils.inject(this);
		inintdata();
	}
	private void inintdata() {
		// Runs first so the avatar view is filled before the text rows are read.
		initUserInfo();
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("我的资料");
		// Each key defaults to null when absent; a null passed to setText leaves that row blank.
		userId=SharedPreferencesUtil.getStringData(getApplicationContext(), "userId",null);
		userName=SharedPreferencesUtil.getStringData(getApplicationContext(), "userName",null);
		userNickName=SharedPreferencesUtil.getStringData(getApplicationContext(), "userNickName",null);
		userJobyear=SharedPreferencesUtil.getStringData(getApplicationContext(), "userJobyear",null);
		userPostion=SharedPreferencesUtil.getStringData(getApplicationContext(), "userPostion",null);
		userSchool=SharedPreferencesUtil.getStringData(getApplicationContext(), "userSchool",null);
		userSex=SharedPreferencesUtil.getStringData(getApplicationContext(), "userSex",null);
		tv_myinfo_jobyear.setText(userJobyear);
		tv_myinfo_username.setText(userName);
		tv_myinfo_sex.setText(userSex);
		tv_myinfo_school.setText(userSchool);
		tv_myinfo_position.setText(userPostion);
		tv_myinfo_nickname.setText(userNickName);
		// These rows are looked up directly rather than injected because they are only needed
		// here, to attach the shared click listener.
		RelativeLayout rl_head=(RelativeLayout) findViewById(R.id.rl_head);
		RelativeLayout rl_username=(RelativeLayout) findViewById(R.id.rl_username);
		RelativeLayout rl_nickname=(RelativeLayout) findViewById(R.id.rl_nickname);
		RelativeLayout rl_sex=(RelativeLayout) findViewById(R.id.rl_sex);
		RelativeLayout rl_school=(RelativeLayout) findViewById(R.id.rl_school);
		RelativeLayout rl_position=(RelativeLayout) findViewById(R.id.rl_position);
		RelativeLayout rl_jobyear=(RelativeLayout) findViewById(R.id.rl_jobyear);
		iv_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		rl_username.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_school.setOnClickListener(this);
		rl_position.setOnClickListener(this);
		rl_jobyear.setOnClickListener(this);
	}
	
	public void initUserInfo() {
		// The stored login JSON is parsed and its data list appended to loginInfos, which only
		// grows, so this is meant to run once per activity instance.
		String login= SharedPreferencesUtil.getStringData(getApplicationContext(), "login", null);
		loginBean=GsonUtil.jsonToBean(login, LoginBean.class);
		loginInfos.addAll(loginBean.data);
		userHeader = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader",null);
		// Chooses among three avatar sources: with userHeader set and userHeader.png present, the
		// file is shown directly; with userHeader set but the file gone, setHeader downloads it
		// again; with userHeader empty, the bundled default is shown.
		if (!TextUtils.isEmpty(userHeader)) {	//直接获取头像
			String path = Utils.tempFilePath(getApplicationContext()) + "/userHeader.png";
			File file = new File(path);
			if (file.exists()) {		
				Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext()) + "/userHeader.png",ll_myinfo_head);
			}else{							//重新下载头像
				setHeader();
			}
			
		} else { 								//图片为空显示默认头像
			// BitmapUtils loads the default image from the assets path into the header layout.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.display(ll_myinfo_head,
					"assets/default_header.png");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:	
			finish();
			break;
		case R.id.rl_head:	
			strs=new String[]{"拍照","从相册选取"};
			new AlertDialog.Builder(this).setItems(strs,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 下面这句指定调用相机拍照后的照片存储的路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Utils.tempFilePath(getApplicationContext()),"traintemp.jpg")));
						startActivityForResult(intent, 0);		// 拍照结果以请求码0返回给onActivityResult方法
						break;
					case 1:
						intent = new Intent(Intent.ACTION_PICK,null);
						// Asks a picker for any image from external storage; the chosen item's URI
						// comes back as the result data under request code 1.
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, 1);
						break;
					}
				}
			}).show();
			break;
		case R.id.rl_username:
			// Kept in a field so that the confirm handler and the response callback can read the
			// typed text later.
			edittext=new EditText(getApplicationContext());
			edittext.setTextColor(Color.parseColor("#666666"));
			edittext.setHint("不超过15个字");
			edittext.setHintTextColor(Color.parseColor("#666666"));
			edittext.setTextSize(14);
			edittext.setPadding(10, 5, 10, 5);
			edittext.setBackgroundDrawable(getResources().getDrawable(R.color.white));
			new AlertDialog.Builder(this).setTitle("编辑我的姓名").setView(edittext).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					httpUtils=new HttpUtils();
					RequestParams params=new RequestParams();
					params.addBodyParameter("id",userId);
					// The text is read when 确定 is pressed, so whatever is in the field at that
					// moment is sent.
					params.addBodyParameter("name",edittext.getText().toString());
					httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
							// Only on errorCode "1200" is the name stored under userName and shown
							// on the row; any other code shows the failure toast, and a transport
							// failure does nothing.
							if (commenBean.errorCode.equals("1200")) {
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", edittext.getText().toString());
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								tv_myinfo_username.setText(edittext.getText().toString());
							}else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
					// send is asynchronous, so the dialog closes right after the request is
					// queued, before the response arrives.
					dialogInterface.dismiss();
				}
			}).setNegativeButton("取消",null).show();
			break;
		case R.id.rl_nickname:
			edittext=new EditText(getApplicationContext());
			edittext.setTextColor(Color.parseColor("#666666"));
			edittext.setHint("不超过15个字");
			edittext.setHintTextColor(Color.parseColor("#666666"));
			edittext.setPadding(10, 5, 10, 5);
			edittext.setTextSize(14);
			edittext.setBackgroundDrawable(getResources().getDrawable(R.color.white));
			new AlertDialog.Builder(this).setTitle("编辑我的昵称").setView(edittext).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					httpUtils=new HttpUtils();
					RequestParams params=new RequestParams();
					params.addBodyParameter("id",userId);
					// Same flow as the name row, but the field is sent as nickName and stored
					// under userNickName.
					params.addBodyParameter("nickName",edittext.getText().toString());
					httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
							if (commenBean.errorCode.equals("1200")) {
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "userNickName", edittext.getText().toString());
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								tv_myinfo_nickname.setText(edittext.getText().toString());
								// After a nickname update is accepted, a second request to
								// QUERYINFO_BYID fetches the profile by id.
								httpUtils=new HttpUtils();
								RequestParams params=new RequestParams();
								params.addBodyParameter("id",userId);
								httpUtils.send(HttpRequest.HttpMethod.POST, Urls.QUERYINFO_BYID, params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										MyFocusBean myFocusBean=GsonUtil.jsonToBean(responseInfo.result, MyFocusBean.class);
										if (myFocusBean.errorCode.equals("1200")) {
											// The returned icon is stored under userHeader;
											// initUserInfo only checks that this key is non-empty
											// and then looks for the local file, so the value
											// itself is not read there.
											SharedPreferencesUtil.saveStringData(getApplicationContext(),"userHeader",myFocusBean.icon);
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
								
									}
								});
							}else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
					dialogInterface.dismiss();
				}
			}).setNegativeButton("取消",null).show();
			break;
		case R.id.rl_sex:
			strs=new String[]{"男","女"};
			new AlertDialog.Builder(this).setTitle("选择性别").setItems(strs, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						httpUtils=new HttpUtils();
						RequestParams params=new RequestParams();
						params.addBodyParameter("id",userId);
						// The server receives "0" or "1", while the preference and the row store
						// the label 男 or 女, which inintdata later shows as is.
						params.addBodyParameter("sex","0");
						httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("1200")) {
									SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSex", "男");
									tv_myinfo_sex.setText("男");
									Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
						// The list dialog is dismissed as soon as the request is queued, as in the
						// text rows.
						dialog.dismiss();
						break;
					case 1:
						httpUtils=new HttpUtils();
						RequestParams param=new RequestParams();
						param.addBodyParameter("id",userId);
						param.addBodyParameter("sex","1");
						httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, param, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("1200")) {
									SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSex", "女");
									tv_myinfo_sex.setText("女");
									Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
						dialog.dismiss();
						break;
					}
				}
			}).show();
			break;
		case R.id.rl_school:
			edittext=new EditText(getApplicationContext());
			edittext.setTextColor(Color.parseColor("#666666"));
			edittext.setHint("不超过15个字");
			edittext.setHintTextColor(Color.parseColor("#666666"));
			edittext.setTextSize(14);
			edittext.setPadding(10, 5, 10, 5);
			edittext.setBackgroundDrawable(getResources().getDrawable(R.color.white));
			new AlertDialog.Builder(this).setTitle("编辑我的学校").setView(edittext).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					httpUtils=new HttpUtils();
					RequestParams params=new RequestParams();
					params.addBodyParameter("id",userId);
					// Same flow as the name row, with the school field and the userSchool key.
					params.addBodyParameter("school",edittext.getText().toString());
					httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
							if (commenBean.errorCode.equals("1200")) {
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "userSchool", edittext.getText().toString());
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								tv_myinfo_school.setText(edittext.getText().toString());
							}else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
					dialogInterface.dismiss();
				}
			}).setNegativeButton("取消",null).show();
			break;
		case R.id.rl_position:
			edittext=new EditText(getApplicationContext());
			edittext.setTextColor(Color.parseColor("#666666"));
			edittext.setHint("不超过15个字");
			edittext.setHintTextColor(Color.parseColor("#666666"));
			edittext.setTextSize(14);
			edittext.setPadding(10, 5, 10, 5);
			edittext.setBackgroundDrawable(getResources().getDrawable(R.color.white));
			new AlertDialog.Builder(this).setTitle("编辑我的岗位").setView(edittext).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					httpUtils=new HttpUtils();
					RequestParams params=new RequestParams();
					params.addBodyParameter("id",userId);
					params.addBodyParameter("post",edittext.getText().toString());
					httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
							if (commenBean.errorCode.equals("1200")) {
								// The key is spelled userPostion, matching the key inintdata
								// reads, so the saved value reloads on the next open.
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "userPostion", edittext.getText().toString());
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								tv_myinfo_position.setText(edittext.getText().toString());
							}else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
					dialogInterface.dismiss();
				}
			}).setNegativeButton("取消",null).show();
			break;
		case R.id.rl_jobyear:
			// Clearing first keeps the list at 11 entries; without it a second tap would give the
			// dialog 22.
			jobyears.clear();
			jobyears.add("1年");
			jobyears.add("2年");
			jobyears.add("3年");
			jobyears.add("4年");
			jobyears.add("5年");
			jobyears.add("6年");
			jobyears.add("7年");
			jobyears.add("8年");
			jobyears.add("9年");
			jobyears.add("10年");
			jobyears.add("10年以上");
			ChangeJobyearDialog jobyearDialog = new ChangeJobyearDialog(this,jobyears);
			// 默认显示的数据
			jobyearDialog.setAddress(jobyears.get(0));
			jobyearDialog.show();
			// 点击 确定 按钮 监听事件
			jobyearDialog.setAddresskListener(new ChangeJobyearDialog.OnAddressCListener() {
				@Override
				public void onClick(final String jobYear) {
					// Unlike the other rows, the screen is updated before the request. If the
					// errorCode is not "1200", the preference keeps the old year, and the old year
					// comes back on the next open.
					tv_myinfo_jobyear.setText(jobYear);
					httpUtils=new HttpUtils();
					RequestParams params=new RequestParams();
					params.addBodyParameter("id",userId);
					params.addBodyParameter("jobYear",jobYear);
					httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
							if (commenBean.errorCode.equals("1200")) {
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "userJobyear", jobYear);
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
				}
			});
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes tie the steps together: 0 camera, 1 gallery, 2 crop.
		switch (requestCode) {
		case 0:
			// Because EXTRA_OUTPUT was given, the camera writes to that file, and the path is
			// rebuilt here from the same folder and traintemp.jpg name; the two names must match.
			File file = new File(Utils.tempFilePath(getApplicationContext()),"traintemp.jpg");	//相机存储的路径
			startPhotoZoom(Uri.fromFile(file));	//裁剪相机返回的照片
			break;
		case 1:
			// The picker's data is null when nothing is chosen, for example on cancel, and then no
			// crop is started.
			if (data != null) {
				startPhotoZoom(data.getData());		//裁剪选择的照片
			}
			break;
		case 2:
			if (data != null) {
				// The crop result carries the bitmap in its extras, so only a non-null intent is
				// handed on.
				setUserHeader(data);				//显示图片和发送图片
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** 调用系统com.android.camera.action.CROP裁剪图片 */
	public void startPhotoZoom(Uri uri) {	// 要裁剪的图片路径
		LogUtils.i("startPhotoZoom");
		// Starts the system crop activity on the given URI; its result returns under request code
		// 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*"); // 通过data获取要裁剪的图片路径
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);			// 裁剪框宽高比
		intent.putExtra("aspectY", 1);
		// Together with the 1:1 aspect, this asks for a 300x300 pixel output bitmap.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);	
		// return-data true makes the crop put the bitmap itself into the result extras under
		// "data", which is what setUserHeader reads; no output file is requested.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2); 			// 请求码2：裁剪结果交给onActivityResult处理
	}
	/** 裁剪图片后返回的路径,显示图片和保存图片,并提交 **/
	public void setUserHeader(Intent data) {
		// With no extras, nothing is saved, shown or uploaded.
		Bundle extras = data.getExtras();		// 获取由裁剪返回的Bundle里的图片
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			String path = Utils.tempFilePath(getApplicationContext()) + "/userHeader.png";
			File file = new File(path);
			// The previous cached avatar is removed before the new bitmap is written to the same
			// path.
			if (file.exists()) {
				file.delete();
			}
			//缓存图片到手机上
			Utils.saveBitmap(bitmap,Utils.tempFilePath(getApplicationContext()) + "/userHeader.png");
			//bitmap--->圆角的图片
			Bitmap roundBitmap = Utils.toRoundBitmap(bitmap);
			Drawable drawable = new BitmapDrawable(roundBitmap);
			ll_myinfo_head.setBackgroundDrawable(drawable);
			LogUtils.e("----------"+Utils.tempFilePath(getApplicationContext()) + "/userHeader.png");
			httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The saved file is sent as a multipart "file" part with the user id, so this has to
			// come after saveBitmap has written the new image.
			params.addBodyParameter("file", new File(Utils.tempFilePath(getApplicationContext()) + "/userHeader.png"));
			params.addBodyParameter("id",userId);
			httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_INFO, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e(responseInfo.result + "-------------------------");
		
					CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
					if (commenBean.errorCode.equals("1200")) {						
						// Storing the local path means the next initUserInfo finds both a
						// non-empty userHeader and the file, and shows it without downloading.
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "userHeader", Utils.tempFilePath(getApplicationContext()) + "/userHeader.png");
						// headerChange is set to "1" only after the upload is accepted.
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerChange", "1");
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// Unlike the text rows, a transport failure here shows a toast with the
					// message and the exception.
					Toast.makeText(getApplicationContext(), "发送图片请求失敗"+msg+error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	public void setHeader() {
		HttpUtils httpUtils=new HttpUtils();
		// Uses the icon URL of the first login entry, so loginInfos must hold at least one entry,
		// as filled by initUserInfo.
		String path=loginInfos.get(0).icon;
		// The download writes to the same userHeader.png path that initUserInfo checks, so later
		// opens show the file without downloading again.
		httpUtils.download(path,Utils.tempFilePath(getApplicationContext()) + "/userHeader.png", new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e("下载头像请求成功:"+responseInfo.result);
				// The rounded avatar is applied only after the file is fully downloaded; on
				// failure the header stays as it was and only a log line is written.
				Utils.setRoundBackImg(
						Utils.tempFilePath(getApplicationContext())	+
						"/userHeader.png", ll_myinfo_head);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("下载头像请求失败:"+msg);
			}
		});
	}
	
}
