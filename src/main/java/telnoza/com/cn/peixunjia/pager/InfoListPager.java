/*
 * Shows one news group as a pull-to-refresh list, with a rolling image banner as an optional list
 * header. initView builds the views and sizes grid thumbnails from the saved screen width.
 * initData either parses cached JSON or resets and calls getData, then installs the pull handlers.
 * getData posts groupId and pageNo, and each successful response goes to ProcessData. ProcessData
 * rebuilds the banner or removes its header, sets headerOffset, replaces or appends rows and feeds
 * MyAdapter. The pull handlers, ProcessData and the row click handler all share pageNo,
 * headerOffset and infoListDatas.
 */
package telnoza.com.cn.peixunjia.pager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.InfoDetailActivity;
import telnoza.com.cn.peixunjia.InfoDetailBigActivity;
import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.BasePager;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.InfoBean;
import telnoza.com.cn.peixunjia.bean.InfoBean.InfoListData;
import telnoza.com.cn.peixunjia.bean.InfoBean.Rolling;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyBigInfoGridView;
import telnoza.com.cn.peixunjia.view.RollViewPager;
import telnoza.com.cn.peixunjia.util.Urls;

public class InfoListPager extends BasePager {

	@ViewInject(R.id.ptr_infolist)
	private PullToRefreshListView ptr_infolist;
	/**
	 * The ListView inside ptr_infolist; the banner header is added to and removed from it, not
	 * from the pull-to-refresh wrapper.
	 */
	private ListView refreshableView;
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	@ViewInject(R.id.infopager_loading)
	private FrameLayout infopager_loading;
	@ViewInject(R.id.infopager_nodata)
	private FrameLayout infopager_nodata;


	private View view,layout_roll_view;

	private ViewHolder viewHolder;
	private List<InfoListData> infoListDatas = new ArrayList<>();
	private List<Rolling> rollings = new ArrayList<>();

	private MyAdapter myAdapter;

	private List<String> imgUrlList = new ArrayList<>();
	private List<String> titleList = new ArrayList<>();
	private List<View> dotList = new ArrayList<>();

	private String titleId;
	private String title;
	private Intent intent;
	/**
	 * Page sent by getData: reset to 1 on first load and on pull-down, raised by pull-up, and
	 * stepped back by one when a request above page 1 fails.
	 */
	private int pageNo = 1;
	/**
	 * Never goes below 0; it is clamped when the banner header is removed. No initializer: initView,
	 * called from BasePager's constructor, has already counted the banner header.
	 */
	int headerViewCount;
	/**
	 * Set true by a pull-up; ProcessData reads it to tell the user that a pulled-up page came back
	 * empty.
	 */
	private boolean isUp = false;
	private boolean isDown = false;
	private List<String> imgs;
	private BitmapUtils bitmapUtils;
	/**
	 * Grid thumbnail size, computed once in initView from the stored screen width.
	 */
	private int imgWidth;
	private int imgHeight;
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * List positions before the first data row: 2 while the banner is shown, 1 without it; the
	 * click handler subtracts it to index infoListDatas.
	 */
	private int headerOffset;

	public InfoListPager(Context context, String titleId, String title) {
		// titleId and title are assigned only after super(context) returns, so anything the base
		// constructor runs sees them as null.
		super(context);
		this.titleId = titleId;
		this.title = title;
	}

	@Override
	public View initView() {
		view = View.inflate(context, R.layout.news_list_fragment, null);
		ViewUtils.inject(this, view);
		// Uses "720" as the default width string; Integer.parseInt throws NumberFormatException if
		// the stored value is not a whole number.
		String screenWidth = SharedPreferencesUtil.getStringData(context, "screenWidth", "720");
		int sWidth=Integer.parseInt(screenWidth);
		int tempInt=0;
		// Up to 480 subtracts 25, 481 to 719 subtracts 30, 720 to 1080 subtracts 35, and wider
		// screens subtract nothing. Example: 720 gives imgWidth 240 − 35 = 205 and imgHeight 180;
		// 1440 gives 480 and 360.
		if(sWidth<=480){
			tempInt=25;
		}else if(sWidth<720){
			tempInt=30;
		}else if(sWidth<=1080){
			tempInt=35;
		}
		imgWidth=sWidth/3-tempInt;
		imgHeight=sWidth/4;
		bitmapUtils = new BitmapUtils(context);


		refreshableView = ptr_infolist.getRefreshableView();

		//***添加头
		layout_roll_view = View.inflate(context, R.layout.layout_roll_view, null);
		// Injects again against the header layout so that fields whose views live in it are bound
		// too.
		ViewUtils.inject(this, layout_roll_view);
		refreshableView.addHeaderView(layout_roll_view);
		headerViewCount++;
		return view;
	}


	@Override
	public void initData() {
		if(NetWorkUtil.hasNetWork(context)==0){
			Toast.makeText(context,"网络未连接",Toast.LENGTH_SHORT).show();
		}else {
			if (titleId == SharedPreferencesUtil.getStringData(getRootView().getContext(), "titleId", "") && !TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getRootView().getContext(), "infolist", ""))) {
				String infolist = SharedPreferencesUtil.getStringData(getRootView().getContext(), "infolist", null);
				ProcessData(infolist);
			} else {
				// Starts over from page 1 and empties the list, notifying any existing adapter so
				// stale rows vanish before the fetch returns.
				pageNo=1;
				infoListDatas.clear();
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				getData();
			}

		}
		// The pull handlers are installed even when there was no network at first, so a later pull
		// can still load.
		ptr_infolist.setMode(PullToRefreshBase.Mode.BOTH);
		ptr_infolist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(context)==0){
					Toast.makeText(context,"网络未连接",Toast.LENGTH_SHORT).show();
				}else {
					isUp = false;
					isDown = true;
					pageNo = 1;
					getData();
				}

				// Ends the refresh indicator after 1300 ms whatever happens to the request; when
				// no request was sent, nothing else ends it.
				ptr_infolist.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptr_infolist.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(context)==0){
					Toast.makeText(context,"网络未连接",Toast.LENGTH_SHORT).show();
				}else {

					isUp = true;
					isDown = false;
					// Asks for the next page. If the request fails, onFailure steps back, e.g. 3
					// becomes 4 and returns to 3, so the next pull-up asks for the same page
					// again.
					pageNo++;
					getData();
				}

				ptr_infolist.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptr_infolist.onRefreshComplete();
					}
				}, 1300);
			}
		});
	}

	public void getData() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("groupId", titleId);
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		// On success the raw JSON goes to ProcessData, which may also cache it under "infolist".
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_ITEM, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				ProcessData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				infopager_loading.setVisibility(View.GONE);
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				ptr_infolist.onRefreshComplete();
				if (pageNo > 1) {
					pageNo--;
				}
			}
		});
	}

	private void ProcessData(String result) {
		//**解析信息列表**//
		InfoBean infoBean = GsonUtil.jsonToBean(result, InfoBean.class);
		// Only errorCode "1200" updates the view; any other code leaves the loading overlay and
		// the list as they were.
		if (infoBean.errorCode.equals("1200")) {
			infopager_loading.setVisibility(View.GONE);

			//*解析轮播图数据*//
			if (infoBean.rolling.size() > 0) {
				imgUrlList.clear();
				titleList.clear();
				rollings.clear();
				dotList.clear();
				headerOffset=2;
				if (headerViewCount == 0) {
					// A banner header removed by an earlier response goes back in.
					refreshableView.addHeaderView(layout_roll_view);
					headerViewCount++;
				}
				rollings.addAll(infoBean.rolling);
				for (int i = 0; i < rollings.size(); i++) {
					LogUtils.i(i+"rollings------------------------------");
					imgUrlList.add(rollings.get(i).image);
					titleList.add(rollings.get(i).content);
				}

				//*点的颜色切换初始化**//
				initDot();
				// A new pager is built for each response. A click maps the banner image URL back
				// to its rolling entry and opens details only when that entry has content.
				RollViewPager rollViewPager = new RollViewPager(context, dotList, new RollViewPager.ViewOnclickListener() {
					@Override
					public void viewOnclick(String url) {
						for (int i = 0; i < rollings.size(); i++) {
							if (rollings.get(i).image.equals(url)) {
								if(!TextUtils.isEmpty(rollings.get(i).content)){
									intent = new Intent(context, InfoDetailActivity.class);
									intent.putExtra("infoId", rollings.get(i).id);
									intent.putExtra("sharetext", rollings.get(i).content);
									context.startActivity(intent);
								}

							}
						}
					}
				});
				rollViewPager.initTitleList(titleList, top_news_title);
				rollViewPager.initImgUrl(imgUrlList);
				rollViewPager.startRoll();
				// Clearing the container first keeps a refresh from stacking a second pager beside
				// the old one.
				top_news_viewpager.removeAllViews();
				top_news_viewpager.addView(rollViewPager);
			} else {
				headerOffset=1;
				// Removal is tried on every response without banner data; the clamp lets the next
				// banner response see 0 and add the header back.
				if (layout_roll_view != null) {
					refreshableView.removeHeaderView(layout_roll_view);
					headerViewCount--;
					if (headerViewCount < 0) {
						headerViewCount = 0;
					}
				}
			}

			//*解析数据*//
			if (infoBean.data == null || infoBean.data.size() <= 0) {
				// The empty view appears only for an empty first page with no banner; a response
				// with banner data but no rows keeps the banner in view.
				if (pageNo==1&&headerOffset==1) {
					infopager_nodata.setVisibility(View.VISIBLE);
				}
				if (isUp&&pageNo>0) {
					Toast.makeText(getRootView().getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}else{
				infopager_nodata.setVisibility(View.GONE);
				// Page 1 replaces the rows; later pages append to them.
				if (pageNo == 1) {
					infoListDatas.clear();
				}
				if (titleId == SharedPreferencesUtil.getStringData(getRootView().getContext(), "titleId", "")) {
					SharedPreferencesUtil.saveStringData(getRootView().getContext(), "infolist", result);
				}
				infoListDatas.addAll(infoBean.data);
			}

			// The adapter holds infoListDatas itself, which is only cleared and appended to and
			// never reassigned, so notifyDataSetChanged is enough after the first response.
			if (myAdapter == null) {
				myAdapter = new MyAdapter(context, infoListDatas);
				ptr_infolist.setAdapter(myAdapter);

			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * 初始化焦点
	 */
	private void initDot() {
		// Rebuilds one dot per banner image, 15 by 15 pixels with 5-pixel side margins; the same
		// views go into dotList, which RollViewPager receives.
		dots_ll.removeAllViews();
		dotList.clear();
		for (int i = 0; i < imgUrlList.size(); i++) {
			View view = new View(context);
			view.setBackgroundResource(R.mipmap.news_nor_point);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(5, 0, 5, 0);
			dots_ll.addView(view, layoutParams);
			dotList.add(view);
		}
	}

	public class MyAdapter extends MyBaseAdapter<InfoListData> {

		public MyAdapter(Context context, List<InfoListData> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled through the tag; viewHolder is an outer field overwritten on
				// every call, so it only refers to the row being bound.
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
			// image holds comma-separated URLs. One entry gives the single-image layout, and an
			// empty image string splits into one empty entry, which hides the image. Two or more
			// entries, e.g. "a.jpg,b.jpg", go into the grid.
			String[] split = list.get(position).image.split(",");
			imgs = new ArrayList<>();
			for (String aSplit : split) {
				imgs.add(aSplit);
			}

			if (imgs.size() == 1) {
				viewHolder.iv_infoImage.setVisibility(View.VISIBLE);
				viewHolder.mgv_info.setVisibility(View.GONE);
				viewHolder.tv_descri_info.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(imgs.get(0))) {
					viewHolder.iv_infoImage.setVisibility(View.GONE);
				} else {
					bitmapUtils.display(viewHolder.iv_infoImage, imgs.get(0));
				}
			} else {
				viewHolder.tv_descri_info.setVisibility(View.GONE);
				viewHolder.mgv_info.setVisibility(View.VISIBLE);
				viewHolder.iv_infoImage.setVisibility(View.GONE);
				// A fresh grid adapter is made on each bind because imgs is rebuilt for every row.
				myGridViewAdapter = new MyGridViewAdapter(context, imgs);
				viewHolder.mgv_info.setAdapter(myGridViewAdapter);
			}
			if (list.get(position).isTop != 0) {
				viewHolder.iv_info_hot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_info_hot.setVisibility(View.GONE);
			}
			viewHolder.tv_source.setText(list.get(position).source);
			viewHolder.tv_date_info.setText(list.get(position).timeDesc);
			viewHolder.tv_title_info.setText(list.get(position).title);
			viewHolder.tv_descri_info.setText(list.get(position).subContent);
			viewHolder.tv_comment_num.setText(String.valueOf(list.get(position).comNum) + " 评论");
			// Replaced on every bind; the listener reads infoListDatas and headerOffset when the
			// click happens, not when the row was bound.
			ptr_infolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					LogUtils.e(String.valueOf(i)+"--------------------");
					// showType 0 opens InfoDetailActivity; any other value opens
					// InfoDetailBigActivity with the image URLs. i minus headerOffset turns the
					// list position into a data index; the banner's own row opens nothing here.
					if (i < headerOffset) {
						return;
					}
					// Example: with the banner (headerOffset 2), list position 5 opens
					// infoListDatas item 3.
					if (String.valueOf(infoListDatas.get(i-headerOffset).showType).equals("0")) {
						SharedPreferencesUtil.saveStringData(context, "showType", "0");
						intent = new Intent(context, InfoDetailActivity.class);
						intent.putExtra("showType", String.valueOf(infoListDatas.get(i-headerOffset).showType));
						intent.putExtra("infoId", String.valueOf(infoListDatas.get(i-headerOffset).id));
						intent.putExtra("commentnum", String.valueOf(infoListDatas.get(i-headerOffset).comNum));
						intent.putExtra("sharetext", String.valueOf(infoListDatas.get(i-headerOffset).title));
						intent.putExtra("title",title);
						context.startActivity(intent);
					} else {
						// The big view also receives the split image URLs as the "images" array.
						SharedPreferencesUtil.saveStringData(context, "showType", String.valueOf(infoListDatas.get(i-headerOffset).showType));
						String[] images = infoListDatas.get(i-headerOffset).image.split(",");
						intent = new Intent(context, InfoDetailBigActivity.class);
						intent.putExtra("infoId", String.valueOf(infoListDatas.get(i-headerOffset).id));
						intent.putExtra("showType", String.valueOf(infoListDatas.get(i-headerOffset).showType));
						intent.putExtra("commentnum", String.valueOf(infoListDatas.get(i-headerOffset).comNum));
						intent.putExtra("sharetext",String.valueOf(infoListDatas.get(i-headerOffset).title));
						intent.putExtra("title", title);
						intent.putExtra("images", images);
						context.startActivity(intent);
					}

				}
			});

			return convertView;
		}
	}

	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				// The size is set only when the view is created, and recycled cells keep it. On a
				// 720-pixel-wide screen that is 205 by 170.
				imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgHeight - 10));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}



	/**
	 * Row view references, kept as each row's tag so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		public ImageView iv_infoImage, iv_info_hot;
		public TextView tv_title_info, tv_descri_info, tv_source, tv_date_info, tv_comment_num;
		public MyBigInfoGridView mgv_info;

	}
}
