/*
 * Shows a paged comment list for the item whose id arrives as the "infoId" extra, and lets the
 * user post comments and like or unlike them. getData posts consultId, userId and pageNo to
 * Urls.COMMENT_LIST and puts the parsed items into the shared lists field. InfoCommentAdapter
 * renders that same list, so every reload ends in notifyDataSetChanged. Pull-down resets pageNo to
 * 1, pull-up advances it, a failed load steps it back, and a successful post reloads from page 1.
 * userId comes from SharedPreferences in onCreate and onResume; when it is null, posting or liking
 * opens a register/login dialog instead.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.CommenBean;
import telnoza.com.cn.trainer.bean.CommentListBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class InfoCommentActivity extends Activity {
	@ViewInject(R.id.ptr_infocomment)
	private PullToRefreshListView ptr_infocomment;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_comnenttotal)
	private TextView tv_comnenttotal;
	@ViewInject(R.id.bt_sendcomment)
	private Button bt_sendcomment;
	@ViewInject(R.id.et_commentcontent)
	private EditText et_commentcontent;
	@ViewInject(R.id.rl_comlistshafa)
	private RelativeLayout rl_comlistshafa;
	private InfoCommentAdapter myAdapter;
	/**
	 * The same list instance is handed to the adapter, so clearing or adding here and then calling
	 * notifyDataSetChanged is how the rows change.
	 */
	private List<CommentListBean.CommentItem> lists = new ArrayList<CommentListBean.CommentItem>();
	private HttpUtils httpUtils;
	/**
	 * Reset to 1 by pull-down and after a post, and decremented by onFailure, but never below 1.
	 */
	private int pageNo = 1;// 页数从1开始
	private String consultId;
	private CommentListBean commentListBean;
	/**
	 * Null means no logged-in user; it is re-read in onResume so a login done in LoginActivity
	 * takes effect on return.
	 */
	private String userId;
	/**
	 * Count text taken from the "commentnum" extra; a successful post replaces it with the
	 * incremented value.
	 */
	private String commentnum;
	private int comnum;
	private PopupWindow pw;
	private View popview;
	private Intent intent;
	private String[] strs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infocommentactivity);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields from the content view, so it must follow setContentView and
		// come before any of those fields is touched.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("评论");
		commentnum = getIntent().getStringExtra("commentnum");
		consultId = getIntent().getStringExtra("infoId");
		userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		// Sets the header from the extra before any data arrives: null shows 0 and the
		// rl_comlistshafa layout; otherwise it shows the count and hides that layout.
		if (commentnum == null) {
			tv_comnenttotal.setText("评论(0)");
			rl_comlistshafa.setVisibility(View.VISIBLE);
		} else {
			tv_comnenttotal.setText("评论(" + commentnum + ")");
			rl_comlistshafa.setVisibility(View.GONE);
		}
		// A result of 0 is treated as offline, so no request is sent and the list stays empty
		// until a pull.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			getData();

		}
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		ptr_infocomment.setMode(PullToRefreshBase.Mode.BOTH);
		ptr_infocomment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
				} else {
					pageNo = 1;
					getData();
				}
				// 停止刷新
				ptr_infocomment.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptr_infocomment.onRefreshComplete();
					}
				}, 1300);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
				} else {
					// Example: on page 1 a pull-up asks for page 2; if that request fails,
					// onFailure puts pageNo back to 1.
					pageNo++;// 递增的事件应该交给网络情况好的时候
					getData();

				}
				// 停止刷新
				ptr_infocomment.postDelayed(new Runnable() {

					@Override
					public void run() {
						ptr_infocomment.onRefreshComplete();
					}
				}, 1300);

			}
		});

	}

	/**
	 * Creates a new HttpUtils on every call and handles the reply asynchronously; the list only
	 * changes when errorCode equals "1200".
	 */
	private void getData() {
		httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("consultId", consultId);
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("pageNo", String.valueOf(pageNo));
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				Urls.COMMENT_LIST,
				requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(consultId + pageNo + "----------"
								+ responseInfo.result);
						commentListBean = GsonUtil.jsonToBean(
								responseInfo.result, CommentListBean.class);
						if (commentListBean.errorCode.equals("1200")) {
							if (commentListBean.data.size() > 0) {
								// Page 1 replaces the list and later pages append: 10 items on
								// page 1 and then 10 on page 2 leave 20 rows.
								if (pageNo == 1) {
									lists.clear();
								}
								// The header keeps showing commentnum (or 0 when it is null), not
								// the number of items in this page.
								if (commentnum == null) {
									tv_comnenttotal.setText("评论(0)");
									rl_comlistshafa
											.setVisibility(View.GONE);
								} else {
									comnum = commentListBean.data.size();
									rl_comlistshafa.setVisibility(View.GONE);
									tv_comnenttotal.setText("评论(" + commentnum + ")");
								}
								ptr_infocomment.setVisibility(View.VISIBLE);
								lists.addAll(commentListBean.data);
								// The adapter is created on the first non-empty page and bound to
								// lists; later loads only notify it.
								if (myAdapter == null) {
									myAdapter = new InfoCommentAdapter(
											getApplicationContext(), lists);
									ptr_infocomment.setAdapter(myAdapter);
								} else {
									myAdapter.notifyDataSetChanged();
								}
							} else {

								// An empty page 1 hides the list and shows rl_comlistshafa; an
								// empty later page leaves the rows already shown.
								if (pageNo == 1) {
									ptr_infocomment.setVisibility(View.GONE);
									rl_comlistshafa.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "网络错误",
								Toast.LENGTH_SHORT).show();
						// Undoes the pull-up increment so the same page is asked for again next
						// time.
						if (pageNo > 1) {
							pageNo--;
						}
					}
				});
	}

	/**
	 * Binds each comment row. A long press on the text opens a copy/report popup, and the like
	 * icon toggles the like on the server.
	 */
	public class InfoCommentAdapter extends MyBaseAdapter<CommentListBean.CommentItem> {
		private String userId;
		/**
		 * These fields shadow the activity's fields of the same name, so the dialog and popup code
		 * in getView writes these, not the outer ones.
		 */
		private String[] strs;
		private String isZam;
		private PopupWindow pw;
		private View popview;
		private Intent intent;

		public InfoCommentAdapter(Context context,
				List<CommentListBean.CommentItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder;
			// Holder pattern: inflated views are reused, so every listener below is set again on
			// each bind to capture the current position.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.comment_item, null);
				holder.iv_comhead = (ImageView) convertView
						.findViewById(R.id.iv_comhead);
				holder.iv_comup = (ImageView) convertView
						.findViewById(R.id.iv_comup);
				holder.ll_comshead = (LinearLayout) convertView
						.findViewById(R.id.ll_comshead);
				holder.tv_comname = (TextView) convertView
						.findViewById(R.id.tv_comname);
				holder.tv_comment_date = (TextView) convertView
						.findViewById(R.id.tv_comment_date);
				holder.tv_comment_descri = (TextView) convertView
						.findViewById(R.id.tv_comment_descri);
				holder.tv_comment_supportnum = (TextView) convertView
						.findViewById(R.id.tv_comment_supportnum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Re-read on every bind so a like click uses the login state current at that time.
			userId = SharedPreferencesUtil.getStringData(context, "userId",
					null);
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// An empty icon falls back to the bundled default header image; the image is shown in
			// ll_comshead.
			if (TextUtils.isEmpty(list.get(position).icon)) {
				bitmapUtils.display(holder.ll_comshead,
						"assets/default_header.png");
			} else {
				bitmapUtils.display(holder.ll_comshead,
						list.get(position).icon);
			}
			holder.tv_comname.setText(list.get(position).name);
			holder.tv_comment_descri.setText(list.get(position).content);
			holder.tv_comment_date.setText(list.get(position).timeDesc);
			holder.tv_comment_supportnum.setText(String
					.valueOf(list.get(position).zamNum));
			// "0" shows the plain like icon; any other value shows the selected one.
			if (list.get(position).isZam.equals("0")) {
				holder.iv_comup.setBackgroundResource(R.mipmap.det_support);
			} else {
				holder.iv_comup.setBackgroundResource(R.mipmap.det_support_sel);
			}
			holder.tv_comment_descri
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View view) {
							// Captured when the long press happens so the report screen gets the
							// id of the pressed row.
							final String commentId = list.get(position).id;
							popview = View.inflate(context,
									R.layout.popwindow, null);
							// Built fresh on each long press and shown below the pressed text
							// view.
							pw = new PopupWindow(popview,
									android.app.ActionBar.LayoutParams.WRAP_CONTENT,
									android.app.ActionBar.LayoutParams.WRAP_CONTENT);
							pw.setOutsideTouchable(true);
							pw.setAnimationStyle(android.R.style.Animation_Dialog);
							pw.update();
							pw.setTouchable(true);
							pw.setFocusable(true);
							pw.showAsDropDown(view);
							final TextView tv_copy = (TextView) popview
									.findViewById(R.id.tv_copy);
							// Tapping the popup's root view dismisses it without copying or
							// reporting.
							popview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									pw.dismiss();
								}
							});
							tv_copy.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Copies the comment text through the android.text clipboard
									// API, then closes the popup.
									ClipboardManager cmb = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(list.get(position).content);
									cmb.getText();
									pw.dismiss();

								}
							});
							final TextView tv_report = (TextView) popview
									.findViewById(R.id.tv_report);
							tv_report
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											pw.dismiss();
											Intent intent = new Intent(
													context,
													ReportActivity.class);
											intent.putExtra("commentId",
													commentId);
											// Needed because this context comes from
											// getApplicationContext(), and starting an activity
											// from a non-Activity context requires a new-task
											// flag.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);

										}
									});
							// Returning false reports the long press as not consumed.
							return false;
						}
					});
			// 点赞，设置监听事件
			holder.iv_comup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same three-option choice as showPickDialog, built on
					// InfoCommentActivity.this because a dialog needs an activity window.
					if (userId == null) {
						strs = new String[] { "没有账号，立即注册",
								"已有账号，立即登录", "取消" };
						new AlertDialog.Builder(InfoCommentActivity.this)
								.setItems(strs,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													intent = new Intent(
															getApplicationContext(),
															RegisterVCodeActivity.class);
													startActivity(intent);
													break;
												case 1:
													intent = new Intent(
															getApplicationContext(),
															LoginActivity.class);
													startActivity(intent);
													break;
												case 2:
													dialog.dismiss();
													break;
												}
											}
										}).show();
					} else {
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("id",
								String.valueOf(list.get(position).id));
						params.addBodyParameter("userId", userId);
						// The current isZam goes as "type" so the server receives the row's state
						// before the toggle.
						params.addBodyParameter("type", list.get(position).isZam);
						httpUtils
								.send(HttpRequest.HttpMethod.POST,
										Urls.COMMENT_ZAN,
										params,
										new RequestCallBack<String>() {

											// Failures are ignored: icon and count stay as they
											// were.
											@Override
											public void onFailure(
													HttpException e,
													String s) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												CommenBean commenBean = GsonUtil
														.jsonToBean(
																responseInfo.result,
																CommenBean.class);
												if (commenBean.errorCode
														.equals("1200")) {
													// Only after a "1200" reply is the state flipped
													// locally; for example, isZam "0" with zamNum 5
													// becomes "1" with 6, and the reverse goes from 6
													// back to 5.
													if (list
															.get(position)
															.isZam
															.equals("0")) {
														list.get(position).isZam = "1";
														holder.iv_comup
																.setBackgroundResource(R.mipmap.det_support_sel);
														list.get(position).zamNum = list
																.get(position).zamNum + 1;
													} else {
														list.get(position).isZam = "0";
														holder.iv_comup
																.setBackgroundResource(R.mipmap.det_support);
														list.get(position).zamNum = list
																.get(position).zamNum - 1;
													}
													// 重新刷新
													notifyDataSetChanged();
												} else {
													Toast.makeText(
															context,
															"点赞失败,请刷新重试一次",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		public final class Holder {
			private ImageView iv_comhead;
			private ImageView iv_comup;
			private LinearLayout ll_comshead;
			private TextView tv_comname;
			private TextView tv_comment_date;
			private TextView tv_comment_descri;
			private TextView tv_comment_supportnum;
		}

	}

	/**
	 * ViewUtils.inject binds clicks on both ids to this method.
	 */
	@OnClick({ R.id.iv_back, R.id.bt_sendcomment })
	public void Click(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_sendcomment:
			// strs must be filled before showPickDialog, which builds its items from it.
			if (userId == null) {
				strs = new String[] { "没有账号，立即注册", "已有账号，立即登录", "取消" };
				showPickDialog();
			} else {
				// Only an empty field is rejected; text made of spaces is still sent.
				if (TextUtils.isEmpty(et_commentcontent.getText())) {
					Toast.makeText(getApplicationContext(), "请填写内容",
							Toast.LENGTH_SHORT).show();
				} else {
					httpUtils = new HttpUtils();
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("consultId", consultId);
					requestParams.addBodyParameter("content",
							et_commentcontent.getText().toString());
					requestParams.addBodyParameter("userId", userId);
					httpUtils.send(HttpRequest.HttpMethod.POST,
							Urls.COMMENT,
							requestParams, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									CommenBean commenBean = GsonUtil
											.jsonToBean(responseInfo.result,
													CommenBean.class);
									if (commenBean.errorCode.equals("1200")) {
										Toast.makeText(
												getApplicationContext(),
												"评论成功！", Toast.LENGTH_SHORT)
												.show();
										// 未传入评论数时按0条计算
										comnum = (commentnum == null ? 0 : Integer
												.valueOf(commentnum)) + 1;
										// Example: commentnum "4" gives comnum 5; commentnum
										// becomes "5" and the header shows 评论(5).
										commentnum = String.valueOf(comnum);
										tv_comnenttotal.setText("评论("
												+ String.valueOf(comnum)
												+ ")");
										// Clears the old rows before the page-1 reload so they do
										// not linger while the request is in flight.
										lists.clear();
										if (myAdapter != null) {
											myAdapter.notifyDataSetChanged();
										}
										pageNo = 1;
										getData();
										// The input is cleared only after a successful post; on
										// failure the typed text stays.
										et_commentcontent.setText("");
									} else {
										Toast.makeText(
												getApplicationContext(),
												"评论失败！", Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(getApplicationContext(),
											"网络错误", Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
			break;
		}
	}

	/**
	 * Shows strs as a list: 0 opens RegisterVCodeActivity, 1 opens LoginActivity, 2 dismisses the
	 * dialog.
	 */
	public void showPickDialog() {
		new AlertDialog.Builder(this).setItems(strs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 没有账号，立即注册
						case 0:
							intent = new Intent(getApplicationContext(),
									RegisterVCodeActivity.class);
							startActivity(intent);
							break;
						// 已有账号，立即登录
						case 1:
							intent = new Intent(getApplicationContext(),
									LoginActivity.class);
							startActivity(intent);
							break;
						// 取消
						case 2:
							dialog.dismiss();
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so userId is refreshed both at start and on each return
		// to this screen.
		userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
	}

}
