/*
 * Lets the user report a comment: the comment ID arrives in the launching Intent, the user ID is
 * read from shared preferences, and the send button turns the checked radio button into a report
 * type code. It then posts all three values to the report URL. A success response shows a
 * confirmation toast and closes the screen. Any other error code shows a failure toast and leaves
 * the screen open so the user can send again. The back arrow simply closes the activity.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.CommenBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class ReportActivity extends Activity {

	/**
	 * Read once in onCreate from the "commentId" extra and sent unchanged as the commentId body
	 * parameter.
	 */
	private String commentId;

    @ViewInject(R.id.iv_back)
	private ImageView iv_back;

    @ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;

    @ViewInject(R.id.tv_send)
	private TextView tv_send;

    @ViewInject(R.id.rb_1)
	private RadioButton rb_1;

    @ViewInject(R.id.rb_2)
	private RadioButton rb_2;

    @ViewInject(R.id.rb_3)
	private RadioButton rb_3;

    @ViewInject(R.id.rb_4)
	private RadioButton rb_4;

    @ViewInject(R.id.rb_5)
	private RadioButton rb_5;

    @ViewInject(R.id.rb_6)
	private RadioButton rb_6;

    @ViewInject(R.id.rb_7)
	private RadioButton rb_7;

    @ViewInject(R.id.rb_8)
	private RadioButton rb_8;

    @ViewInject(R.id.rg_report)
	private RadioGroup rg_report;

	private String userId;

	/**
	 * Starts empty so the send handler can tell that nothing was picked; once set it keeps its
	 * last value across clicks, because the handler only overwrites it when a button is checked.
	 */
	private String reportId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportactivity);
		MyApplication.getInstance().addActivity(this);
		// Binds the @ViewInject fields from the layout, so it must follow setContentView and come
		// before any use of those views below.
		ViewUtils.inject(this);
		// 获取被举报评论的ID
		commentId = getIntent().getStringExtra("commentId");
		LogUtils.e("---------------"+commentId+"--------------");

		// 获取用户ID
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		tv_main_title.setText("举报");
		tv_send.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first checked button in the order rb_1 to rb_8 decides the code, which is
				// that button's number as a string: checking rb_3 gives reportId "3".
				if (rb_1.isChecked()) {
					reportId = "1";
				} else if (rb_2.isChecked()) {
					reportId = "2";
				} else if (rb_3.isChecked()) {
					reportId = "3";
				} else if (rb_4.isChecked()) {
					reportId = "4";
				} else if (rb_5.isChecked()) {
					reportId = "5";
				} else if (rb_6.isChecked()) {
					reportId = "6";
				} else if (rb_7.isChecked()) {
					reportId = "7";
				} else if (rb_8.isChecked()) {
					reportId = "8";
				}

				// An empty code means no button has been checked since the activity opened, so no
				// request is sent.
				if (TextUtils.isEmpty(reportId)) {
					Toast.makeText(getApplicationContext(), "请选择举报类型",
							Toast.LENGTH_SHORT).show();
				} else {
					HttpUtils httpUtils = new HttpUtils();
					RequestParams requestParams = new RequestParams();
					// 评论ID
					requestParams.addBodyParameter("commentId", commentId);
					// 用户ID
					requestParams.addBodyParameter("userId", userId);
					// 选择的举报类型
					requestParams.addBodyParameter("reportId", reportId);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							Urls.REPORT,
							requestParams, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									CommenBean commenBean = GsonUtil
											.jsonToBean(responseInfo.result,
													CommenBean.class);
									// Only errorCode "1200" counts as success and closes the
									// screen; every other code keeps the user here.
									if (commenBean.errorCode.equals("1200")) {
										Toast.makeText(getApplicationContext(),
												"举报成功", Toast.LENGTH_SHORT)
												.show();
										finish();
									} else {
										Toast.makeText(getApplicationContext(),
												"举报失败", Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onFailure(HttpException e,
										String s) {

								}
							});

				}

			}
		});
	}
}
