/*
 * Lets the user report a comment by choosing one of eight radio options and tapping send. Send
 * posts the intent's commentId, the stored userId and the chosen reportId to the report endpoint.
 * A reply with errorCode "1200" shows a success toast and closes the screen. Any other code shows
 * a failure toast and keeps the screen open.
 */
package telnoza.com.cn.peixunjia;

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
import telnoza.com.cn.peixunjia.bean.CommenBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class ReportActivity extends Activity {

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_send)
	private TextView tv_send;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.rg_report)
	private RadioGroup rg_report;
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


	/**
	 * Report type sent to the server, "1" to "8". It starts empty and is never reset, so it keeps
	 * the last value chosen.
	 */
	private String reportId = "";
	private String commentId;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportactivity);
		
		MyApplication.getInstance().addActivity(this);

		ViewUtils.inject(this);

		commentId = getIntent().getStringExtra("commentId");
		LogUtils.e("---------------" + commentId + "--------------");
		// Read from shared preferences under "userId" with null as the default, and posted as is.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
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
				// Checks the buttons in order and takes the first checked one, e.g. rb_3 checked
				// gives "3". If none is checked, reportId keeps its previous value, which is empty
				// on the first tap.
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

				// The empty check only stops the request when no option has ever been chosen.
				if (TextUtils.isEmpty(reportId)) {
					Toast.makeText(getApplicationContext(), "请选择举报类型", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 举报选项
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("commentId", commentId);
					params.addBodyParameter("userId", userId);
					params.addBodyParameter("reportId", reportId);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							Urls.REPORT,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									CommenBean commenBean = GsonUtil
											.jsonToBean(responseInfo.result,
													CommenBean.class);
									// "1200" is the success code. The activity finishes only in
									// this case.
									if (commenBean.errorCode.equals("1200")) {
										Toast.makeText(
												getApplicationContext(),
												"举报成功", Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"举报失败", Toast.LENGTH_SHORT).show();
									}
								}

								// On a network failure nothing is shown and the screen stays open
								// for another try.
								@Override
								public void onFailure(HttpException error,
										String msg) {
									
								}
							});
				}

			}
		});
	}
}
