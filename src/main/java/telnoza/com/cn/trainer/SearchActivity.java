/*
 * Searches articles by keyword and shows paged results in a pull-to-refresh list. Typing toggles
 * the right-hand button between a cancel label and a search label. Pressing it with a keyword
 * clears the results, sets pageNo to 1 and calls getInfo, which posts the key and page and hands
 * the reply to ProcessData. ProcessData appends each non-empty page to searchDatas, the list
 * shared by the result adapter and the item click handler, and switches between the result list
 * and the no-data panel. Pulling down restarts at page 1 and pulling up fetches the next page;
 * each result row shows one large image or a grid of thumbnails sized from the stored screen
 * width.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import telnoza.com.cn.trainer.bean.InfoSearchBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyBigInfoGridView;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.InfoDetailBigActivity;

/***
 * 搜索
 */
public class SearchActivity extends Activity {

	@ViewInject(R.id.rl_history)
	private RelativeLayout rl_history;

	@ViewInject(R.id.rl_searchresult)
	private RelativeLayout rl_searchresult;

	@ViewInject(R.id.tv_infosearch)
	private TextView tv_cancelsearch;

	@ViewInject(R.id.et_infosearch)
	private EditText et_infosearch;

	@ViewInject(R.id.ptr_infosearch)
	private PullToRefreshListView ptr_infosearch;

	@ViewInject(R.id.iv_searchclear)
	private ImageView iv_searchclear;

	@ViewInject(R.id.lv_infohistory)
	private ListView lv_infohistory;

	@ViewInject(R.id.fl_nodata)
	private FrameLayout fl_nodata;

	/**
	 * Past search keywords; initData shows the history panel only when this list has entries.
	 */
	private List<String> keys = new ArrayList<String>();

	/**
	 * Accumulates results across pages; it is cleared on every new search or pull-down so page 1
	 * starts from empty.
	 */
	private List<InfoSearchBean.SearchData> searchDatas = new ArrayList<InfoSearchBean.SearchData>();
	private BitmapUtils bitmapUtils;
	private MyAdapter myAdapter;
	private CharSequence temp;
	// 每个自定义GridView的宽度，根据分辨率来计算
	private int imgWidth;
	// 图片的高度
	private int imgHeight;
	// 搜索的关键字
	private String key;
	// 跳转
	private Intent intent;
	// 页码
	private int pageNo;
	// 标题
	private String title;
	private String titleId;
	/**
	 * Used by MyAdapter.getView for the row being bound and reassigned on every call, either to a
	 * new holder or to the tag of the recycled row.
	 */
	private ViewHolder viewHolder;
	private MyGridViewAdapter myGridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchactivity);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);

		// 屏幕的宽度，默认720
		String screenWidth = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "screenWidth", "720");
		// Picks a margin by width band and derives the thumbnail size. At the default 720 the
		// margin is 35 (not below 720, at most 1080), so imgWidth is 720/3 - 35 = 205 and
		// imgHeight is 720/4 = 180. At 480 a margin of 25 gives 135 by 120, and widths above 1080
		// keep a margin of 0.
		int sWidth = Integer.parseInt(screenWidth);
		int margin = 0;
		if (sWidth <= 480) {
			margin = 25;
		} else if (sWidth < 720) {
			margin = 30;
		} else if (sWidth <= 1080) {
			margin = 35;
		}
		imgWidth = (sWidth / 3) - margin;
		imgHeight = sWidth / 4;

		bitmapUtils = new BitmapUtils(getApplicationContext());
		// The screen opens on the no-data panel; results appear only after a successful search.
		rl_history.setVisibility(View.GONE);
		fl_nodata.setVisibility(View.VISIBLE);

		// 初始化历史搜索的数据
		initData();

		tv_cancelsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label set by the TextWatcher below decides the action: with an empty field
				// it reads as cancel and closes the screen, with text it starts a search.
				if (tv_cancelsearch.getText().equals("取消")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					finish();
				} else if (tv_cancelsearch.getText().equals("搜索")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Pulling is enabled in both directions only after the first search press, and
					// the refresh listener is installed again on each press.
					ptr_infosearch.setMode(PullToRefreshBase.Mode.BOTH);
					ptr_infosearch
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase<ListView> refreshView) {
									if (NetWorkUtil
											.hasNetWork(getApplicationContext()) == 0) {
										Toast.makeText(getApplicationContext(),
												"网络未连接", Toast.LENGTH_SHORT)
												.show();
									} else {
										searchDatas.clear();
										if (myAdapter != null) {
											myAdapter.notifyDataSetChanged();
										}
										// Pull-down behaves like a fresh search: the results are
										// cleared, the list is redrawn empty, and then page 1 is
										// fetched.
										pageNo = 1;
										getInfo();
									}
									// The spinner is closed after a fixed 1.3 seconds whether or
									// not the reply has arrived, and the toast appears at the same
									// moment.
									ptr_infosearch.postDelayed(new Runnable() {

										@Override
										public void run() {
											ptr_infosearch
													.onRefreshComplete();
											Toast.makeText(
													getApplicationContext(),
													"更新十篇文章",
													Toast.LENGTH_SHORT).show();
										}
									}, 1300);
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase<ListView> refreshView) {
									if (NetWorkUtil
											.hasNetWork(getApplicationContext()) == 0) {
										Toast.makeText(getApplicationContext(),
												"网络未连接", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Pull-up asks for the next page and appends it to the
										// list; after pages 1 and 2 have loaded, pageNo becomes 3.
										pageNo = pageNo + 1;
										getInfo();
									}
									ptr_infosearch.postDelayed(new Runnable() {

										@Override
										public void run() {
											ptr_infosearch
													.onRefreshComplete();
										}
									}, 1300);
								}
							});

					if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
						Toast.makeText(getApplicationContext(), "网络未连接",
								Toast.LENGTH_SHORT).show();
					} else {
						// 新的搜索不保留上次的结果
						searchDatas.clear();
						if (myAdapter != null) {
							myAdapter.notifyDataSetChanged();
						}
						pageNo = 1;
						getInfo();
					}
				}
			}
		});

		et_infosearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text flips the button to the search label, and clearing the field flips it
				// back; key mirrors the field, so getInfo always posts the latest text.
				if (s.length() > 0) {
					tv_cancelsearch.setText("搜索");
				} else {
					tv_cancelsearch.setText("取消");
				}
				key = et_infosearch.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@OnClick({ R.id.iv_searchclear, R.id.tv_infosearch })
	public void OnClick(View v) {
		switch (v.getId()) {

		// Clearing the field fires the TextWatcher, which resets the button label to cancel and
		// sets key to an empty string.
		case R.id.iv_searchclear:
			et_infosearch.setText("");
			break;
		case R.id.tv_infosearch:
			finish();
			break;
		}
	}

	// 有历史搜索记录就显示，没有就显示无数据
	private void initData() {
		if (keys.size() > 0) {
			rl_history.setVisibility(View.VISIBLE);
		} else {
			rl_history.setVisibility(View.GONE);
			ptr_infosearch.setVisibility(View.GONE);
			fl_nodata.setVisibility(View.VISIBLE);
		}
	}

	// 根据关键字联网获取搜索的数据
	private void getInfo() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// 关键字
		requestParams.addBodyParameter("key", key);
		// pageNo is sent as a decimal string; callers set it before calling, to 1 for a new search
		// or to one more than the last page for pull-up.
		requestParams.addBodyParameter("pageNo", String.valueOf(pageNo));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Urls.INFO_ITEM, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("搜索-------------------------" + responseInfo.result);
						// Any successful HTTP reply hides the no-data panel before parsing;
						// ProcessData shows it again if page 1 comes back empty.
						fl_nodata.setVisibility(View.GONE);
						// 解析数据
						ProcessData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	// 解析数据
	private void ProcessData(String result) {
		InfoSearchBean infosearch = GsonUtil.jsonToBean(result,
				InfoSearchBean.class);
		// Only errorCode "1200" updates the screen; any other code leaves the current results and
		// panels unchanged.
		if (infosearch.errorCode.equals("1200")) {
			// 如果有数据
			if (infosearch.data.size() > 0) {
				ptr_infosearch.setVisibility(View.VISIBLE);
				rl_searchresult.setVisibility(View.VISIBLE);
				searchDatas.addAll(infosearch.data);
				// The adapter is created on the first non-empty page and set on the list; later
				// pages only call notifyDataSetChanged.
				if (myAdapter == null) {
					myAdapter = new MyAdapter(getApplicationContext(),
							searchDatas);
					ptr_infosearch.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			} else {
				// 第一页就没有数据的时候给提示
				if (pageNo == 1) {
					Toast.makeText(getApplicationContext(), "暂无数据",
							Toast.LENGTH_SHORT).show();
					rl_history.setVisibility(View.GONE);
					ptr_infosearch.setVisibility(View.GONE);
					fl_nodata.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(), "已无更多数据",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** 搜索结果适配器 */
	public class MyAdapter extends MyBaseAdapter<InfoSearchBean.SearchData> {

		public MyAdapter(Context context,
				List<InfoSearchBean.SearchData> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Rows are inflated only when the list has no view to recycle; the views found
				// here are cached in the holder stored as the row's tag.
				convertView = View.inflate(context, R.layout.info_item, null);
				viewHolder.iv_infoImage = (ImageView) convertView
						.findViewById(R.id.iv_infoImage);
				viewHolder.iv_info_hot = (ImageView) convertView
						.findViewById(R.id.iv_info_hot);
				viewHolder.tv_title_info = (TextView) convertView
						.findViewById(R.id.tv_title_info);
				viewHolder.tv_descri_info = (TextView) convertView
						.findViewById(R.id.tv_descri_info);
				viewHolder.tv_source = (TextView) convertView
						.findViewById(R.id.tv_source);
				viewHolder.tv_comment_num = (TextView) convertView
						.findViewById(R.id.tv_comment_num);
				viewHolder.tv_date_info = (TextView) convertView
						.findViewById(R.id.tv_date_info);
				viewHolder.mgv_info = (MyBigInfoGridView) convertView
						.findViewById(R.id.mgv_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The image field holds comma-separated URLs. "a.jpg,b.jpg" yields two entries and the
			// grid, while "a.jpg" yields one entry and the large image. An empty string yields one
			// empty entry, which hides the large image.
			String[] split = list.get(position).image.split(",");
			List<String> imgs = new ArrayList<String>();
			for (String str : split) {
				imgs.add(str);
			}
			// 根据图片张数判断显示样式，1张显示大图，多张显示自定义GridView
			if (imgs.size() == 1) {
				viewHolder.mgv_info.setVisibility(View.GONE);
				viewHolder.iv_infoImage.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(imgs.get(0))) {
					viewHolder.iv_infoImage.setVisibility(View.GONE);
				} else {
					bitmapUtils.display(viewHolder.iv_infoImage, imgs.get(0));
				}
			} else {
				viewHolder.mgv_info.setVisibility(View.VISIBLE);
				viewHolder.iv_infoImage.setVisibility(View.GONE);
				// A new grid adapter is built on every bind, so a recycled row shows this item's
				// thumbnails.
				myGridViewAdapter = new MyGridViewAdapter(context, imgs);
				viewHolder.mgv_info.setAdapter(myGridViewAdapter);
			}

			// 根据热点标识决定是否显示热点图片
			if (list.get(position).isTop != 0) {
				viewHolder.iv_info_hot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_info_hot.setVisibility(View.GONE);
			}

			// 赋值
			viewHolder.tv_comment_num.setText("评论 " + list.get(position).comNum);
			viewHolder.tv_source.setText(list.get(position).source);
			viewHolder.tv_date_info.setText(list.get(position).timeDesc);
			viewHolder.tv_title_info.setText(list.get(position).title);
			viewHolder.tv_descri_info.setText(list.get(position).subContent);

			// 进入详情界面
			ptr_infosearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The handler treats list positions as one ahead of searchDatas, so position -
					// 1 picks the clicked item: a click at position 1 opens searchDatas[0]. A
					// showType of 0 opens InfoDetailActivity, and any other value opens
					// InfoDetailBigActivity. Both branches store showType in preferences and pass
					// infoId, the comment count, title and the article title as share text.
					if (String.valueOf(searchDatas.get(position - 1).showType)
							.equals("0")) {
						SharedPreferencesUtil.saveStringData(context,
								"showType", "0");
						intent = new Intent(context, InfoDetailActivity.class);
						intent.putExtra("showType", String.valueOf(searchDatas
								.get(position - 1).showType));
						intent.putExtra("infoId",
								String.valueOf(searchDatas.get(position - 1).id));
						intent.putExtra("commentnum", String
								.valueOf(searchDatas.get(position - 1).comNum));
						intent.putExtra("title", title);

						intent.putExtra("sharetext",
								String.valueOf(searchDatas.get(position - 1).title));
						// The adapter's context is the application context, and starting an
						// activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					} else {
						SharedPreferencesUtil.saveStringData(context,
								"showType",
								String.valueOf(
										searchDatas.get(position - 1).showType));

						intent = new Intent(context,
								InfoDetailBigActivity.class);

						intent.putExtra("infoId",
								String.valueOf(searchDatas.get(position - 1).id));
						intent.putExtra("showType", String.valueOf(searchDatas
								.get(position - 1).showType));

						intent.putExtra("commentnum", String
								.valueOf(searchDatas.get(position - 1).comNum));
						intent.putExtra("title", title);
						intent.putExtra("sharetext",
								String.valueOf(searchDatas.get(position - 1).title));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

	/** 搜索结果适配器GridView */
	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				iv = new ImageView(context);
				// Each thumbnail uses the size computed in onCreate, 10 pixels shorter than
				// imgHeight: 205 by 170 at a width of 720.
				iv.setLayoutParams(new AbsListView.LayoutParams(imgWidth,
						imgHeight - 10));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				// Recycled cells are the plain ImageViews created above, so the cast holds and
				// their size and scale type are kept.
				iv = (ImageView) convertView;
			}

			bitmapUtils.display(iv, list.get(position));

			return iv;
		}
	}

	/** 搜索结果适配器的优化复用 */
	public class ViewHolder {
		public ImageView iv_info_hot;
		public ImageView iv_infoImage;
		public TextView tv_title_info;
		public TextView tv_descri_info;
		public TextView tv_source;
		public TextView tv_comment_num;
		public TextView tv_date_info;
		public MyBigInfoGridView mgv_info;
	}
}
