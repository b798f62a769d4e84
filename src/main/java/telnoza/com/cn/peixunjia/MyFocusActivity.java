/*
 * Shows the signed-in user's followed people as a letter-grouped, pull-to-refresh list. onCreate
 * reads the stored userId, wires the side bar, search entry and list, and calls getData when a
 * network is present. On a successful reply, getData has filledData turn each item into a row
 * tagged with a pinyin letter, sorts the rows with pinyinComparator and hands them to
 * SortAdapter_Hs. The adapter puts a letter header on the first row of each letter, shows and
 * saves avatars, and opens a profile screen on tap. The side bar jumps to the first row of a
 * touched letter.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.PersonBean;
import telnoza.com.cn.peixunjia.bean.SortModel_Hs;
import telnoza.com.cn.peixunjia.util.CharacterParser_Hs;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.PinyinComparator_Hs;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.SideBar_Hs;
import telnoza.com.cn.peixunjia.util.Urls;

public class MyFocusActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lv_myfocus)
	private PullToRefreshListView lv_myfocus;
	/**
	 * Created in onCreate before the first getData call, so the request callback always has an
	 * adapter to update.
	 */
	private SortAdapter_Hs adapter;
	private String userId;
	/**
	 * Avatar folder, created in getData's success path; getView downloads each row's icon into it.
	 */
	private File myfocusfile;
	@ViewInject(R.id.sidrbar)
	private SideBar_Hs sideBar;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	@ViewInject(R.id.ly_foucssearch)
	private View ly_foucssearch;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser_Hs characterParser;

	private PinyinComparator_Hs pinyinComparator;
	private BitmapUtils bitmapUtils;

	/*
	 * 响应ListView成员对象
	 */
	private ListView sortListView;
	/**
	 * 用户身份ID
	 */
	private String cuserId;
	/**
	 * 页面跳转用意图对象
	 */
	private Intent intent;
	/**
	 * 关注用户集合
	 */
	private List<PersonBean.PersonItem> lists = new ArrayList<PersonBean.PersonItem>();

	/**
	 * Shared holder slot: each getView call points it at the holder of the row being bound before
	 * filling that row's views.
	 */
	private SortAdapter_Hs.ViewHolder viewHolder = null;

	/**
	 * Sorted rows from the last non-empty successful reply; getData clears and refills it, and
	 * updateListView copies it into the adapter.
	 */
	private List<SortModel_Hs> SourceDateList = new ArrayList<>();

	/**
	 * 响应ListView 填充内容
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myfocus);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("我的关注");
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bitmapUtils = new BitmapUtils(getApplicationContext());
		sortListView = lv_myfocus.getRefreshableView();
		// Read once here and again in onResume; getData sends whatever value the field holds when
		// the request starts.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		characterParser = CharacterParser_Hs.getInstance();
		pinyinComparator = new PinyinComparator_Hs();
		sideBar.setTextView(dialog);
		ly_foucssearch.setOnClickListener(new View.OnClickListener() {
			// 转到关注搜索界面
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FocusSearchActivity.class);
				startActivity(intent);
			}

		});
		// Only pull-down is enabled, so the empty onPullUpToRefresh is never needed.
		lv_myfocus.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_myfocus.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
				} else {
					getData();
				}
				// Ends the refresh indicator 1300 ms after the pull in both branches, so it stops
				// with no network or a failed request, since onFailure does nothing.
				lv_myfocus.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_myfocus.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		adapter = new SortAdapter_Hs(getApplicationContext());
		sortListView.setAdapter(adapter);
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(MyFocusActivity.this, "网络异常，请检查连接！",Toast.LENGTH_SHORT).show();
		} else {
			getData();
		}
		sideBar.setOnTouchingLetterChangedListener(new SideBar_Hs.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The touched letter's char code is used as the section index, matching
				// getSectionForPosition; 'B' is 66 and finds the first row whose letter is B. -1
				// means no row has that letter and the list stays put. The header count is added
				// because setSelection counts header rows.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", userId);
		httpUtils.send(HttpRequest.HttpMethod.POST,Urls.MY_FOCUS,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result + "------------------" + userId);
						lv_myfocus.onRefreshComplete();
						PersonBean personBean = GsonUtil.jsonToBean(responseInfo.result, PersonBean.class);
						// Only errorCode "1200" is handled; any other code, or an empty data list,
						// leaves the rows already shown unchanged.
						if ("1200".equals(personBean.errorCode)) {
							
							// The folder is made before rows bind, so the downloads started in
							// getView have a target directory.
							String path = Utils.tempFilePath(getApplicationContext())
									+ "/myfocusheader";
							myfocusfile = new File(path);
							if(!myfocusfile.exists()){
								myfocusfile.mkdirs();
							}
							if (personBean.data.size() > 0) {
								if (SourceDateList != null) {
									SourceDateList.clear();
									lists.clear();
								}
								lists.addAll(personBean.data);
								SourceDateList.addAll(filledData(personBean.data));
								// Rows must be sorted before the adapter sees them, because the
								// adapter's header logic looks for the first row of each letter.
								Collections.sort(SourceDateList, pinyinComparator);
								adapter.updateListView(SourceDateList);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}


	/**
	 * Maps server items to rows. sortLetters is the upper-cased first pinyin letter, or "#" when
	 * that letter is not A–Z or the nickname is empty. A pinyin of "zhang" gives "Z", and "3k"
	 * gives "#".
	 */
	private List<SortModel_Hs> filledData(List<PersonBean.PersonItem> data) {
		List<SortModel_Hs> mSortList = new ArrayList<SortModel_Hs>();

		for (int i = 0; i < data.size(); i++) {
			SortModel_Hs sortModel = new SortModel_Hs();
			sortModel.name = data.get(i).nickName;
			sortModel.content = data.get(i).content;
			sortModel.icon = data.get(i).icon;
			sortModel.id = data.get(i).userId;
			String pinyin = characterParser.getSelling(data.get(i).nickName);
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 内部,ListView列表适配器
	 */
	public class SortAdapter_Hs extends BaseAdapter implements SectionIndexer {
		private Context mContext;
		private List<SortModel_Hs> list = new ArrayList<SortModel_Hs>();

		public SortAdapter_Hs(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<SortModel_Hs> list) {
			// Copies the entries into the adapter's own list, so the caller can later clear or
			// reuse the list it passed.
			if (this.list != null) {
				this.list.clear();
			}
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final SortModel_Hs mContent = list.get(position);

			if (view == null) {

				viewHolder = new ViewHolder();
				// 通过LayoutInflater获取listitem_myfocus布局文件视图
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_myfocus, null);
				viewHolder.attusername = (TextView) view
						.findViewById(R.id.attusername);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.ll_attusericon = (LinearLayout) view.findViewById(R.id.ll_attusericon);
				viewHolder.attusernews = (TextView)view.findViewById(R.id.attusernews);
				view.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) view.getTag();
			}

			// A row shows its letter header only when it is the first row with that letter. With
			// sorted letters A, A, B, positions 0 and 2 show a header and position 1 hides it.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.sortLetters);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			
				try {
					// With an icon URL, the image is shown through bitmapUtils and also downloaded
					// to myfocusheader/userHeader<id>.png. An empty URL, or any exception while
					// starting this, shows the bundled default avatar.
					if (!TextUtils.isEmpty(list.get(position).icon)) {
						bitmapUtils.display(viewHolder.ll_attusericon, list.get(position).icon);
						HttpUtils httpUtils = new HttpUtils();
						httpUtils.download(list.get(position).icon, Utils.tempFilePath(getApplicationContext()) + 
								"/myfocusheader/userHeader"+list.get(position).id+".png", new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								LogUtils.e("下载头像请求成功:"+String.valueOf(responseInfo.result));
								// After the download, the file is decoded and then deleted. If
								// decoding gave a bitmap, it is written back to the same path with
								// Utils.saveBitmap. The path is rebuilt from list.get(position)
								// when the callback runs.
								File file = new File(Utils.tempFilePath(getApplicationContext())+
										"/myfocusheader/userHeader"+list.get(position).id+".png");
								if(!file.exists()) file.mkdir();
								Bitmap bitmap = BitmapFactory.decodeFile(Utils.tempFilePath(getApplicationContext())+
										"/myfocusheader/userHeader"+list.get(position).id+".png");
								if(file.exists()) file.delete();
								if(bitmap != null) {
									Utils.saveBitmap(bitmap, Utils.tempFilePath(getApplicationContext())+
											"/myfocusheader/userHeader"+list.get(position).id+".png");
								}
												
							}

							@Override
							public void onFailure(HttpException e, String s) {
								LogUtils.e("下载头像请求失败:"+s);
							}
						});
					}else{
						bitmapUtils.display(viewHolder.ll_attusericon, "assets/default_header.png");
					}
				} catch (Exception e) {
					bitmapUtils.display(viewHolder.ll_attusericon, "assets/default_header.png");
				}
			
			viewHolder.attusername.setText(list.get(position).name);
			viewHolder.attusernews.setText(list.get(position).content);

			// The listener is set on the whole ListView during each getView call, so the one set
			// most recently handles taps.
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {

					// Subtracts one from the tapped ListView position to get the adapter index;
					// the chosen row's id goes to the profile screen as the cuserId extra.
					cuserId = list.get(position - 1).id;

					// 跳转到它人资料界面
					intent = new Intent(getApplicationContext(),DetailInfoFocusActivity.class);
					intent.putExtra("cuserId", cuserId);
					startActivity(intent);

				}

			});

			return view;

		}

		@Override
		public int getSectionForPosition(int position) {
			// Section index is the char code of the row's letter: 'Z' gives 90 and '#' gives 35.
			return list.get(position).sortLetters.charAt(0);
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Linear scan that returns the first row whose upper-cased letter has this char code,
			// or -1 when none matches, including on an empty list.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).sortLetters;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;
		}

		/**
		 * 提取英文的首字母,非英文字母用#代替
		 * 
		 * @param str
		 * @return
		 */
		private String getAlpha(String str) {
			// An empty or blank string makes substring throw here; otherwise "kai" gives "K" and
			// "3d" gives "#".
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		public class ViewHolder {
			TextView attusernews;
			TextView attusername;
			TextView tvLetter;
			LinearLayout ll_attusericon;
		}

		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on each resume means a userId stored while this screen was hidden is the one
		// the next refresh sends.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
	}

}
