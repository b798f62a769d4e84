/*
 * Search screen that posts the typed text, with the stored user ID, to the focus endpoint and
 * lists the people returned. A text watcher keeps key in step with the input and switches the
 * right-hand button between 取消 and 搜索. The button's current label decides whether a click closes
 * the screen or hides the keyboard, checks the network and calls getData. getData refills the
 * shared lists on a 1200 response and either creates the adapter or refreshes it, and tapping a
 * row opens the detail screen with that person's userId.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.PersonBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class FocusSearchActivity extends Activity {

	@ViewInject(R.id.et_focussearch)
	private EditText et_focussearch;

	@ViewInject(R.id.tv_focussearch)
	private TextView tv_focussearch;

	@ViewInject(R.id.lv_foucssearch)
	private ListView lv_foucssearch;

	@ViewInject(R.id.iv_searchclear)
	private ImageView iv_searchclear;

	private BitmapUtils bitmapUtils;

	private MyAdapter myAdapter;

	/**
	 * Shared by every row; getView reassigns it at the start of each call, so it only ever refers
	 * to the row currently being bound.
	 */
	private viewHolder holder;

	/**
	 * Rewritten on every text change and again on each button click, so getData sends the input as
	 * it stood at the moment of the click.
	 */
	private String key = "";

	/**
	 * The single list MyAdapter is built over; getData clears and refills this same instance, and
	 * the adapter is only notified afterwards.
	 */
	private List<PersonBean.PersonItem> lists = new ArrayList<PersonBean.PersonItem>();

	/**
	 * Holds the userId of the last tapped row as a string, ready for the intent extra.
	 */
	private String cuserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.focus_search);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		tv_focussearch.setText("取消");
		et_focussearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 获取搜索框输入的文本内容
				key = et_focussearch.getText().toString();
				// Empty input shows 取消 and any text shows 搜索; the click handler reads these exact
				// labels to choose its action.
				if (TextUtils.isEmpty(key)) {
					tv_focussearch.setText("取消");
				} else {
					tv_focussearch.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_focussearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				key = et_focussearch.getText().toString();
				// 根据按钮文字判断是取消还是搜索
				if (tv_focussearch.getText().equals("取消")) {
					finish();
				} else if (tv_focussearch.getText().equals("搜索")) {
					// 软键盘的关闭
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(FocusSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// 判断网络是否连接
					if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
						Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					} else {
						// 请求搜索结果
						getData();
					}
				}
			}
		});
		
		iv_searchclear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Setting empty text fires the watcher, which empties key and switches the button
				// back to 取消.
				et_focussearch.setText("");
			}
		});
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// The stored userId, or null when none is saved, goes with the search text under the Title
		// key.
		requestParams.addBodyParameter("userId", SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null));
		requestParams.addBodyParameter("Title", key);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_FOCUS, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);

				PersonBean personBean = GsonUtil.jsonToBean(responseInfo.result, PersonBean.class);

				// Putting the constant first keeps a null errorCode from throwing; any other code
				// leaves the previous results on screen.
				if ("1200".equals(personBean.errorCode)) {

					lists.clear();
					lists.addAll(personBean.data);

					// The adapter is created on the first successful search and reused afterwards,
					// since it already holds lists.
					if (null == myAdapter) {
						myAdapter = new MyAdapter(getApplicationContext(), lists);

						lv_foucssearch.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				}
			}

			// Failures are ignored, so the list keeps whatever it showed before.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Binds each PersonItem's icon, nickname and content into a row of listitem_myfocussearch.
	 */
	public class MyAdapter extends MyBaseAdapter<PersonBean.PersonItem> {

		public MyAdapter(Context context, List<PersonBean.PersonItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the ListView offers no recycled view; recycled views
			// carry their holder in the tag set here.
			if (null == convertView) {
				holder = new viewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.listitem_myfocussearch, null);
				holder.focus_attusername = (TextView) convertView.findViewById(R.id.focus_attusername);
				holder.focus_attusernews = (TextView) convertView.findViewById(R.id.focus_attusernews);
				holder.ll_foucs_attusericon = (LinearLayout) convertView.findViewById(R.id.ll_foucs_attusericon);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			bitmapUtils = new BitmapUtils(getApplicationContext());
			// Loads the item's icon URL into the LinearLayout, which serves as the image target.
			bitmapUtils.display(holder.ll_foucs_attusericon, list.get(position).icon);

			holder.focus_attusername.setText(list.get(position).nickName);
			holder.focus_attusernews.setText(list.get(position).content);

			// ListView的条目点击监听
			lv_foucssearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// 传cuserId
					cuserId = String.valueOf(list.get(index).userId);
					Intent intent = new Intent(getApplicationContext(), DetailInfoFocusActivity.class);
					intent.putExtra("cuserId", cuserId);
					startActivity(intent);
				}
			});

			return convertView;

		}

	}

	/**
	 * Caches the three views of one row so a recycled row is filled without looking its views up
	 * again.
	 */
	public class viewHolder {
		private LinearLayout ll_foucs_attusericon;
		private TextView focus_attusername;
		private TextView focus_attusernews;
	}
}
