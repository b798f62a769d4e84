/*
 * Searches the people the current user follows. Typing switches the action button between cancel
 * and search labels, and tapping search hides the keyboard, checks connectivity and posts the
 * userId and the typed key as Title to the MY_FOCUS endpoint. A reply with errorCode "1200"
 * replaces the contents of the shared lists, then either creates MyAdapter on the first result or
 * notifies it. MyAdapter binds icon, nickname and content per row, and a row tap opens
 * DetailInfoFocusActivity with that person's userId as the cuserId extra.
 */
package telnoza.com.cn.trainer;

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
import telnoza.com.cn.trainer.bean.PersonBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Urls;

public class FocusSearchActivity extends Activity {

	@ViewInject(R.id.tv_focussearch)
	private TextView tv_focussearch;
	@ViewInject(R.id.et_focussearch)
	private EditText et_focussearch;
	@ViewInject(R.id.iv_searchclear)
	private ImageView iv_searchclear;
	@ViewInject(R.id.lv_foucssearch)
	private ListView lv_foucssearch;
	private MyAdapter myAdapter;
	/**
	 * key starts empty and is rewritten on every text change and again on each button click, so
	 * getData always sends the current field text.
	 */
	private String key = "";
	private String cuserId;

	/**
	 * Caches the three row views found in an inflated item, so a recycled row is rebound without
	 * calling findViewById again.
	 */
	public class viewHolder {
		private TextView focus_attusername;
		private TextView focus_attusernews;
		private LinearLayout ll_foucs_attusericon;
	}

	private viewHolder holder;
	private BitmapUtils bitmapUtils;
	/**
	 * This same list instance is handed to MyAdapter; getData changes it in place with clear and
	 * addAll, so the adapter sees new results after notifyDataSetChanged.
	 */
	private List<PersonBean.PersonItem> lists = new ArrayList<PersonBean.PersonItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.focus_search);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);

		tv_focussearch.setText("取消");

		// 给EditText添加监听
		et_focussearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button label doubles as state: empty text gives 取消 (cancel), any text gives
				// 搜索 (search), and the click handler branches on that label.
				key = et_focussearch.getText().toString();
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
				// The label is only ever set to these two strings, so one of the branches always
				// applies.
				if (tv_focussearch.getText().equals("取消")) {
					finish();
				} else if (tv_focussearch.getText().equals("搜索")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// hasNetWork returns an int; 0 is treated as no connection, and any other
					// value goes on to the request.
					int status = NetWorkUtil.hasNetWork(getApplicationContext());
					if (status == 0) {
						Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					} else {
						getData();
					}
				}
			}
		});

		iv_searchclear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the field fires onTextChanged, which resets the button label to cancel.
				et_focussearch.setText("");
			}
		});

	}

	private void getData() {
		// 我的关注查询
		HttpUtils http = new HttpUtils();// 获取http实例
		RequestParams params = new RequestParams();// 这里需要实例化一个RequestParams实例
		// The userId is read from preferences on each request, with null as the default when none
		// is stored.
		params.addBodyParameter("userId", SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null));
		params.addBodyParameter("Title", key);
		http.send(HttpRequest.HttpMethod.POST, // 定义请求方式
				Urls.MY_FOCUS, // 定义请求路径
				params, // 定义请求参数
				new RequestCallBack<String>() {

					@Override // 请求成功时调用
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						final PersonBean myFocusSearchBean = GsonUtil.jsonToBean(responseInfo.result,
								PersonBean.class);

						// Calling equals on the literal avoids a NullPointerException when
						// errorCode is null; any other code leaves the previous results on screen.
						if ("1200".equals(myFocusSearchBean.errorCode)) {
							lists.clear();
							lists.addAll(myFocusSearchBean.data);
							// The adapter is created on the first successful search; later
							// searches reuse it, because lists is already the list it holds.
							if (myAdapter == null) {
								myAdapter = new MyAdapter(getApplicationContext(), lists);
								lv_foucssearch.setAdapter(myAdapter);
							} else {
								myAdapter.notifyDataSetChanged();
							}
						}

					}

					@Override // 请求失败时调用
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	public class MyAdapter extends MyBaseAdapter<PersonBean.PersonItem> {

		public MyAdapter(Context context, List<PersonBean.PersonItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated and tagged with its holder only when there is no view to
			// recycle; otherwise the holder is taken from the tag.
			if (convertView == null) {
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
			// The icon from the item at this position is loaded into the row's LinearLayout.
			bitmapUtils.display(holder.ll_foucs_attusericon, list.get(position).icon);
			holder.focus_attusername.setText(list.get(position).nickName);
			holder.focus_attusernews.setText(list.get(position).content);
			// The listener is set on the whole ListView, and onItemClick uses its own position
			// argument, which shadows the one passed to getView, so a click always maps to the
			// tapped row.
			lv_foucssearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 使用被点击条目的位置
					cuserId = String.valueOf(list.get(position).userId);
					Intent intent = new Intent(getApplicationContext(), DetailInfoFocusActivity.class);
					intent.putExtra("cuserId", cuserId);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

}
