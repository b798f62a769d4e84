/*
 * Shows the signed-in user's collected articles in a swipe-to-delete list and loads them from the
 * server one page at a time. onCreate sizes the grid thumbnails from the stored screen width,
 * reads the user id and calls initData, which clears the list and fetches page currNo. ProcessData
 * parses the reply, appends to the shared infoListDatas list and creates or refreshes the adapter.
 * Each run of the row adapter's getView also installs the list's swipe-menu, delete, refresh,
 * load-more and item-click listeners, all of which read or change infoListDatas and currNo.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import telnoza.com.cn.peixunjia.bean.CommenBean;
import telnoza.com.cn.peixunjia.bean.InfoBean;
import telnoza.com.cn.peixunjia.list.DTListViewListener;
import telnoza.com.cn.peixunjia.list.SwipeMenu;
import telnoza.com.cn.peixunjia.list.SwipeMenuCreator;
import telnoza.com.cn.peixunjia.list.SwipeMenuItem;
import telnoza.com.cn.peixunjia.list.SwipeMenuListView;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyBigInfoGridView;
import telnoza.com.cn.peixunjia.util.Urls;

public class MyCollectionActivity extends Activity {
	@ViewInject(R.id.rl_my_collection)
	private SwipeMenuListView rl_my_collection;
	@ViewInject(R.id.fl_mycol)
	private FrameLayout fl_mycol;
	@ViewInject(R.id.mycol_loading)
	private FrameLayout mycol_loading;
	/**
	 * Shared by every getView call, each of which overwrites it before use, so it only ever refers
	 * to the row being bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * Thumbnail cell size for multi-image rows, computed once in onCreate and read by
	 * MyGridViewAdapter.
	 */
	private int imgWidth;
	private int imgHeight;
	private BitmapUtils bitmapUtils;
	private MyGridViewAdapter myGridViewAdapter;
	private MyAdapter myAdapter;
	/**
	 * Page number sent to the server, starting at 1. Refresh resets it to 1, load-more increments
	 * it before fetching, and a failed fetch steps it back while it is above 1.
	 */
	private int currNo = 1;
	/**
	 * The same list instance is handed to MyAdapter, so adding or removing items here shows on
	 * screen after notifyDataSetChanged.
	 */
	private List<InfoBean.InfoListData> infoListDatas = new ArrayList<>();
	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;
	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;
	private Intent intent;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collection);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// Integer.parseInt throws NumberFormatException if the saved value is not a whole number;
		// when nothing is saved, 720 is used.
		String screenWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "screenWidth", "720");
		int sWidth = Integer.parseInt(screenWidth);
		int tempInt = 0;
		// Widths above 1080 keep a margin of 0. For example, 720 gives 720/3-35 = 205 wide and
		// 720/4 = 180 high, and 600 gives 170 by 150.
		if (sWidth <= 480)
			tempInt = 25;
		else if (sWidth < 720)
			tempInt = 30;
		else if (sWidth <= 1080)
			tempInt = 35;
		imgWidth = (sWidth / 3) - tempInt;
		imgHeight = sWidth / 4;

		bitmapUtils = new BitmapUtils(getApplicationContext());
		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("我的收藏");
		// Null when no id is saved; onResume reads it again so a login made elsewhere takes effect
		// on return.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);

		iv_inc_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();

	}

	private void initData() {
		// A result of 0 is treated as no connection, and no request is sent.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// Cleared before the first page so that calling this again does not duplicate rows.
			infoListDatas.clear();
			getData();
		}
	}

	/**
	 * Posts userId and the current page to MY_COLLECTION. It never clears the list itself, so
	 * callers decide whether results replace or extend the existing rows.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("currNo", String.valueOf(currNo));
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_COLLECTION, params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("-------------我的收藏" + responseInfo.result);
				ProcessData(responseInfo.result);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mycol_loading.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				// Undoes the load-more increment so the next attempt asks for the same page again;
				// page 1 is never lowered.
				if (currNo > 1) {
					currNo--;
				}
			}
		});

	}

	/**
	 * Only errorCode "1200" is handled; any other code leaves both the list and the loading view
	 * as they were. A non-empty page creates and binds the adapter the first time and afterwards
	 * only notifies it. An empty first page shows fl_mycol, while an empty later page changes
	 * nothing.
	 */
	private void ProcessData(String result) {
		InfoBean infoBean = GsonUtil.jsonToBean(result, InfoBean.class);
		if (infoBean.errorCode.equals("1200")) {
			mycol_loading.setVisibility(View.GONE);
			infoListDatas.addAll(infoBean.data);
			if (infoBean.data.size() > 0) {
				if (myAdapter == null) {
					myAdapter = new MyAdapter(getApplicationContext(), infoListDatas);
					rl_my_collection.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			} else if (currNo == 1) {
				fl_mycol.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
	}

	/**
	 * Backed by infoListDatas. Besides binding one row, every getView call re-registers the
	 * list-wide listeners, and each new registration replaces the previous one.
	 */
	public class MyAdapter extends MyBaseAdapter<InfoBean.InfoListData> {

		public MyAdapter(Context context, List<InfoBean.InfoListData> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New rows inflate info_item and cache their child views in the tag, while recycled
			// rows reuse the cached views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.info_item, null);
				viewHolder.iv_infoImage = (ImageView) convertView.findViewById(R.id.iv_infoImage);
				viewHolder.iv_info_hot = (ImageView) convertView.findViewById(R.id.iv_info_hot);
				viewHolder.tv_title_info = (TextView) convertView.findViewById(R.id.tv_title_info);
				viewHolder.tv_descri_info = (TextView) convertView.findViewById(R.id.tv_descri_info);
				viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
				viewHolder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
				viewHolder.tv_date_info = (TextView) convertView.findViewById(R.id.tv_date_info);
				viewHolder.mgv_info = (MyBigInfoGridView) convertView.findViewById(R.id.mgv_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// image holds comma-separated URLs. For example, "a.jpg,b.jpg" gives two entries and
			// takes the grid branch, while a string with no comma, even an empty one, gives one
			// entry and takes the single-image branch.
			String[] split = list.get(position).image.split(",");
			List<String> imgs = new ArrayList<>();
			for (String string : split) {
				imgs.add(string);
			}
			if (imgs.size() == 1) {
				viewHolder.iv_infoImage.setVisibility(View.VISIBLE);
				viewHolder.mgv_info.setVisibility(View.GONE);
				viewHolder.tv_descri_info.setVisibility(View.VISIBLE);
				// An empty single URL hides the picture but keeps the description visible.
				if (TextUtils.isEmpty(imgs.get(0))) {
					viewHolder.iv_infoImage.setVisibility(View.GONE);
				} else {
					bitmapUtils.display(viewHolder.iv_infoImage, imgs.get(0));
				}
			} else {
				viewHolder.mgv_info.setVisibility(View.VISIBLE);
				viewHolder.iv_infoImage.setVisibility(View.GONE);
				viewHolder.tv_descri_info.setVisibility(View.GONE);
				// A new grid adapter is made on every bind; the field only keeps the latest one.
				myGridViewAdapter = new MyGridViewAdapter(context, imgs);
				viewHolder.mgv_info.setAdapter(myGridViewAdapter);
			}

			if (list.get(position).isTop != 0) {
				viewHolder.iv_info_hot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_info_hot.setVisibility(View.GONE);
			}
			viewHolder.tv_comment_num.setText("评论 " + list.get(position).comNum);
			viewHolder.tv_source.setText(list.get(position).source);
			viewHolder.tv_date_info.setText(list.get(position).timeStr);
			viewHolder.tv_title_info.setText(list.get(position).title);
			viewHolder.tv_descri_info.setText(list.get(position).subContent);

			// step 1. create a MenuCreator
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				// Each row's menu gets exactly one item, so a tap on it always arrives as index 0
				// below.
				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
					// set item background
					openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// set item width
					openItem.setWidth(150);
					// set a icon
					openItem.setIcon(R.mipmap.ic_delete);
					// add to menu
					menu.addMenuItem(openItem);
				}
			};
			// set creator
			rl_my_collection.setMenuCreator(creator);

			rl_my_collection.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(final int position, SwipeMenu menu, final int index) {
					switch (index) {
					case 0:
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("id", String.valueOf(list.get(position).id));
						httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CANCEL_MY_COLLECTION,
								params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("1200")) {
									Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
									// The row is removed only after the server confirms with
									// "1200". Because myAdapter wraps this same list, notifying it
									// redraws the list without that row.
									infoListDatas.remove(position);
									myAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {

							}
						});

						break;
					}
					return false;
				}
			});

			// 设置Xlistview可以侧滑
			rl_my_collection.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

				@Override
				public void onSwipeStart(int position) {
					// swipe start
				}

				@Override
				public void onSwipeEnd(int position) {
					// swipe end
				}
			});
			// 设置Xlistview可以刷新
			rl_my_collection.setPullRefreshEnable(true);
			// 设置Xlistview可以添加数据
			rl_my_collection.setPullLoadEnable(true);
			rl_my_collection.setXListViewListener(new DTListViewListener() {

				@Override
				public void onDTListRefresh() {
					// The request starts 1200 ms after the pull. Because send returns before the
					// reply arrives, stopRefresh runs right away rather than when the data comes
					// back.
					rl_my_collection.postDelayed(new Runnable() {
						@Override
						public void run() {
							currNo = 1;
							// 获取网络数据设置到界面上
							HttpUtils httpUtils = new HttpUtils();
							RequestParams params = new RequestParams();
							params.addBodyParameter("userId", userId);
							params.addBodyParameter("currNo", String.valueOf(currNo));
							httpUtils.send(HttpRequest.HttpMethod.POST,
									Urls.MY_COLLECTION, params,
									new RequestCallBack<String>() {

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											// The list is emptied only once a reply arrives, so a
											// failed refresh keeps the old rows. The adapter is
											// notified before ProcessData appends the new first
											// page.
											infoListDatas.clear();
											if (myAdapter != null) {
												myAdapter.notifyDataSetChanged();
											}
											ProcessData(responseInfo.result);
										}

										@Override
										public void onFailure(HttpException error, String msg) {

										}
									});
							// 最后暂停刷新
							rl_my_collection.stopRefresh();
						}
					}, 1200);

				}

				@Override
				public void onDTListLoadMore() {
					rl_my_collection.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 获取网络数据设置到界面上
							currNo++;
							getData();
							// 最后暂停刷新
							rl_my_collection.stopLoadMore();

						}
					}, 1200);
				}
			});

			rl_my_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// headerView占第一个位置，position要减一
					if (String.valueOf(infoListDatas.get(position - 1).showType).equals("0")) {
						SharedPreferencesUtil.saveStringData(context, "showType", "0");
						intent = new Intent(context, InfoDetailActivity.class);
						intent.putExtra("showType", String.valueOf(infoListDatas.get(position - 1).showType));
						intent.putExtra("infoId", String.valueOf(infoListDatas.get(position - 1).id));
						intent.putExtra("commentnum", String.valueOf(infoListDatas.get(position - 1).comNum));
						intent.putExtra("title", infoListDatas.get(position - 1).title);
						intent.putExtra("sharetext", String.valueOf(infoListDatas.get(position - 1).title));
						// context is the application context given to the adapter, and starting an
						// activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						SharedPreferencesUtil.saveStringData(context, "showType",
								String.valueOf(infoListDatas.get(position - 1).showType));
						String[] split = infoListDatas.get(position - 1).image.split(",");
						intent = new Intent(context, InfoDetailBigActivity.class);
						intent.putExtra("infoId", String.valueOf(infoListDatas.get(position - 1).id));
						intent.putExtra("showType", String.valueOf(infoListDatas.get(position - 1).showType));
						intent.putExtra("commentnum", String.valueOf(infoListDatas.get(position - 1).comNum));
						intent.putExtra("title", infoListDatas.get(position - 1).title);
						intent.putExtra("sharetext", String.valueOf(infoListDatas.get(position - 1).title));
						intent.putExtra("images", split);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the child views of one info_item row and is stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	public class ViewHolder {
		public ImageView iv_infoImage;
		public ImageView iv_info_hot;
		public TextView tv_title_info;
		public TextView tv_descri_info;
		public TextView tv_source;
		public TextView tv_comment_num;
		public TextView tv_date_info;
		public MyBigInfoGridView mgv_info;

	}

	// 内部类的MyGridViewAdapter
	public class MyGridViewAdapter extends MyBaseAdapter<String> {
		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		/**
		 * Makes the image cells for multi-image rows. New cells are imgWidth by imgHeight-10 and
		 * center-cropped, for example 205 by 170 on a 720 screen, while recycled cells are reused
		 * unchanged and only get a new image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgHeight - 10));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			// BitmapUtils loads the URL at this position into the cell.
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}
}
