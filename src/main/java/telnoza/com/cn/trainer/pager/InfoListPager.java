/*
 * Shows one group's news list with a rotating banner header. initView inflates the list and adds
 * the banner header, and initData either replays a cached response from SharedPreferences or
 * requests page 1, then wires pull-down (reload page 1) and pull-up (next page). getData POSTs
 * groupId and pageNo, and its success callback hands the text to ProcessData. ProcessData rebuilds
 * or removes the banner, replaces or appends rows, and caches the response. pageNo, isUp,
 * headerOffset and headerViewCount are shared by these steps, and the item click handler uses
 * headerOffset to turn a list position into a data index.
 */
package telnoza.com.cn.trainer.pager;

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

import telnoza.com.cn.trainer.InfoDetailActivity;
import telnoza.com.cn.peixunjia.InfoDetailBigActivity;
import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.BasePager;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.InfoBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyBigInfoGridView;
import telnoza.com.cn.peixunjia.view.RollViewPager;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 资讯列表页面
 */
public class InfoListPager extends BasePager {
    //图片数据
    private List<String> imgs;
    private View view;
    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.ptr_infolist)
    private PullToRefreshListView ptr_infolist;
    /**
     * Inner ListView of the pull-to-refresh widget; banner headers are added to and removed from
     * this view.
     */
    private ListView refreshableView;
    private MyAdapter myAdapter;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * One holder field is reused by every getView call, reassigned to the holder of the row being
     * bound.
     */
    private ViewHolder viewHolder;
    @ViewInject(R.id.infopager_loading)
    private FrameLayout infopager_loading;
    /**
     * The same list instance is handed to MyAdapter, so clearing or appending here and then
     * calling notifyDataSetChanged is what refreshes the rows.
     */
    private List<InfoBean.InfoListData> infoListDatas = new ArrayList<>();
    private List<InfoBean.Rolling> rollings = new ArrayList<>();
    private List<String> imgUrlList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private List<View> dotList = new ArrayList<>();
    private Intent intent;
    /**
     * Set to 2 when the response carries banner items and 1 when it does not; the click handler
     * subtracts it from the list position.
     */
    private int headerOffset;
    /**
     * One-based page sent to the server: reset to 1 on first load and pull-down, incremented
     * before a pull-up request, and decremented again in onFailure.
     */
    private int pageNo = 1;
    /**
     * No initializer: initView, called from BasePager's constructor, has already counted the
     * banner header.
     */
    int headerViewCount;
    /**
     * Set to true only by pull-up, so the "no more data" toast shows only for an empty page
     * requested by pulling up.
     */
    private boolean isUp = false;
    private boolean isDown = false;
    private View layout_roll_view;
    /**
     * Grid cell size in pixels, derived from the stored screen width in initView.
     */
    private int imgWidth;
    private int imgHeight;
    private String titleId;
    private String title;

    public InfoListPager(Context context,String titleId,String title) {
        super(context);
        this.titleId = titleId;
        this.title = title;
    }

    @Override
    public View initView() {
        view = View.inflate(context, R.layout.news_list_fragment, null);
        ViewUtils.inject(this, view);
        // The width is stored as a string with a default of "720"; Integer.parseInt throws
        // NumberFormatException if the stored value is not numeric.
        String screenWidth = SharedPreferencesUtil.getStringData(context, "screenWidth", "720");
        int sWidth = Integer.parseInt(screenWidth);
        int tempInt = 0;
        // Widths above 1080 keep tempInt at 0. For example, 720 gives tempInt 35, imgWidth
        // 240-35=205 and imgHeight 180, while 1440 gives imgWidth 480 and imgHeight 360.
        if (sWidth <= 480) {
            tempInt = 25;
        }else if (sWidth < 720) {
            tempInt = 30;
        }else if (sWidth <= 1080) {
            tempInt = 35;
        }
        imgWidth = sWidth/3 - tempInt;
        imgHeight = sWidth/4;

        bitmapUtils = new BitmapUtils(context);
        refreshableView = ptr_infolist.getRefreshableView();
        layout_roll_view = View.inflate(context, R.layout.layout_roll_view, null);
        // Injecting against the header view fills top_news_viewpager, top_news_title and dots_ll,
        // which live in layout_roll_view rather than the page layout.
        ViewUtils.inject(this, layout_roll_view);
        refreshableView.addHeaderView(layout_roll_view);
        // Counts the header so ProcessData knows whether it must add the header back before
        // rebuilding the banner.
        headerViewCount++;
        return view;
    }

    @Override
    public void initData() {
            // A result of 0 means no network: only a toast is shown and nothing loads, but the
            // refresh listeners below are still installed.
            if (NetWorkUtil.hasNetWork(context) == 0) {
                Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            }else{
                // When the stored titleId check passes and a cached "infolist" response is
                // present, the cached JSON is rendered directly and no request is sent.
                if (titleId == SharedPreferencesUtil.getStringData(getRootView().getContext(), "titleId", "")
                        && !TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getRootView().getContext(), "infolist", ""))) {
                    String infolist = SharedPreferencesUtil.getStringData(getRootView().getContext(), "infolist", null);
                    ProcessData(infolist);
                } else {
                    // Fresh load: the rows are emptied and shown empty at once, then page 1 is
                    // requested.
                    pageNo = 1;
                    infoListDatas.clear();
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                    getData();
                }

            }
        // BOTH enables pull-down and pull-up, which map to the two callbacks below.
        ptr_infolist.setMode(PullToRefreshBase.Mode.BOTH);
        ptr_infolist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                }else{
                    isUp = false;
                    isDown = true;
                    pageNo = 1;
                    getData();
                }
                // The indicator is closed after 1300 ms whether or not a request was sent or has
                // returned, so it also closes when offline.
                ptr_infolist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptr_infolist.onRefreshComplete();
                    }
                },1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                }else{
                    isUp = true;
                    isDown = false;
                    // The page is advanced before the request; if the request fails, onFailure
                    // steps it back, so a retry asks for the same page.
                    pageNo ++;
                    getData();
                }
                ptr_infolist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptr_infolist.onRefreshComplete();
                    }
                },1300);
            }
        });
    }

    /**
     * Sends the current groupId and pageNo. The page read at send time decides in ProcessData
     * whether rows are replaced or appended.
     */
    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupId", titleId);
        params.addBodyParameter("pageNo", String.valueOf(pageNo));
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_ITEM, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(responseInfo.result);
                ProcessData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Hides the loading overlay that otherwise stays until a successful response.
                infopager_loading.setVisibility(View.GONE);
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                ptr_infolist.onRefreshComplete();
                // Page 1 is never reduced, so pageNo stays at least 1. A failed pull-up from page
                // 2 to page 3 returns to 2.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    /**
     * 解析数据
     */
    private void ProcessData(String result) {
        InfoBean infoBean = GsonUtil.jsonToBean(result, InfoBean.class);
        // Only a response whose errorCode equals "1200" is applied; any other code leaves the
        // rows, banner and loading overlay as they were.
        if (infoBean.errorCode.equals("1200")) {
            infopager_loading.setVisibility(View.GONE);
            if (infoBean.rolling.size() > 0) {
                imgUrlList.clear();
                titleList.clear();
                rollings.clear();
                dotList.clear();
                // With the banner present, list position 0 and 1 come before the data, so position
                // 2 is data index 0.
                headerOffset = 2;
                if (headerViewCount == 0) {
                    // A banner header removed by an earlier response goes back in.
                    refreshableView.addHeaderView(layout_roll_view);
                    headerViewCount++;
                }
                rollings.addAll(infoBean.rolling);
                // imgUrlList and titleList are filled in the same order as rollings, so index i
                // refers to the same banner item in all three.
                for (int i = 0; i < rollings.size(); i++) {
                    LogUtils.i(i + "rollings------------------------------");
                    imgUrlList.add(rollings.get(i).image);
                    titleList.add(rollings.get(i).content);
                }
                // Dots must exist before the RollViewPager is built, since dotList is passed to
                // its constructor.
                initDot();
                RollViewPager rollViewPager = new RollViewPager(context, dotList, new RollViewPager.ViewOnclickListener() {
                    @Override
                    public void viewOnclick(String url) {
                        // Banner items are matched to the clicked URL by image; items with empty
                        // content open nothing.
                        for (int i = 0; i < rollings.size(); i++) {
                            if (rollings.get(i).image.equals(url) && !TextUtils.isEmpty(rollings.get(i).content)) {
                                intent = new Intent(context, InfoDetailActivity.class);
                                intent.putExtra("infoId", rollings.get(i).id);
                                intent.putExtra("sharetext", rollings.get(i).content);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                rollViewPager.initTitleList(titleList, top_news_title);
                rollViewPager.initImgUrl(imgUrlList);
                rollViewPager.startRoll();
                // The old pager is removed first so repeated responses leave only one banner in
                // the header.
                top_news_viewpager.removeAllViews();
                top_news_viewpager.addView(rollViewPager);

            }else{
                // Without banner items, only one leading list position precedes the data.
                headerOffset = 1;
                if (null != layout_roll_view) {
                    refreshableView.removeHeaderView(layout_roll_view);
                    headerViewCount--;
                    // Clamped at 0 so that removing a header twice still lets the next banner
                    // response add it back exactly once.
                    if (headerViewCount < 0) {
                        headerViewCount = 0;
                    }
                }

            }
            if (null != infoBean.data && infoBean.data.size() > 0) {
                // Page 1 replaces the rows and later pages append. For example, pulling up to page
                // 3 appends its rows after those of pages 1 and 2.
                if (pageNo == 1) {
                    infoListDatas.clear();
                }
                // The raw response text is cached under "infolist" for initData to replay; each
                // successful page with rows overwrites it.
                if (titleId == SharedPreferencesUtil.getStringData(getRootView().getContext(), "titleId", "")) {
                    SharedPreferencesUtil.saveStringData(getRootView().getContext(), "infolist", result);
                }
                infoListDatas.addAll(infoBean.data);
            }else{
                if (isUp && pageNo > 0) {
                    Toast.makeText(getRootView().getContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }

            // The adapter is created once around infoListDatas; later responses only notify it.
            if (myAdapter == null) {
                myAdapter = new MyAdapter(context, infoListDatas);
                ptr_infolist.setAdapter(myAdapter);
            }else{
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds one 15x15 pixel dot per banner image with 5 pixels of horizontal margin, clearing the
     * old dots first so they do not pile up across responses.
     */
    private void initDot() {
        dots_ll.removeAllViews();
        dotList.clear();
        for (int i = 0; i < imgUrlList.size(); i++) {
            View view = new View(context);
            view.setBackgroundResource(R.mipmap.news_nor_point);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(5,0,5,0);
            dots_ll.addView(view, layoutParams);
            dotList.add(view);
        }
    }

    public class MyAdapter extends MyBaseAdapter<InfoBean.InfoListData> {

        public MyAdapter(Context context, List<InfoBean.InfoListData> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows inflate info_item and store their child views in a holder tag; recycled
            // rows read the holder back instead of calling findViewById.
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

            // The image field is a comma-separated URL list: "a.jpg" gives one image and a single
            // picture, while "a,b,c" gives three and a grid. An empty field splits into one empty
            // string, so the picture is hidden.
            String[] split = list.get(position).image.split(",");
            imgs = new ArrayList<>();
            for (String string : split) {
                imgs.add(string);
            }
            if (imgs.size() == 1) {
                viewHolder.tv_descri_info.setVisibility(View.VISIBLE);
                viewHolder.iv_infoImage.setVisibility(View.VISIBLE);
                viewHolder.mgv_info.setVisibility(View.GONE);
                if (TextUtils.isEmpty(imgs.get(0))) {
                    viewHolder.iv_infoImage.setVisibility(View.GONE);
                }else{
                    bitmapUtils.display(viewHolder.iv_infoImage, imgs.get(0));
                }
            } else {
                viewHolder.tv_descri_info.setVisibility(View.GONE);
                viewHolder.mgv_info.setVisibility(View.VISIBLE);
                viewHolder.iv_infoImage.setVisibility(View.GONE);
                // A new grid adapter is built on every bind from this row's URLs.
                myGridViewAdapter = new MyGridViewAdapter(context, imgs);
                viewHolder.mgv_info.setAdapter(myGridViewAdapter);
            }
            if (list.get(position).isTop == 0) {
                viewHolder.iv_info_hot.setVisibility(View.GONE);
            }else{
                viewHolder.iv_info_hot.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_source.setText(list.get(position).source);
            viewHolder.tv_date_info.setText(list.get(position).timeDesc);
            viewHolder.tv_title_info.setText(list.get(position).title);
            viewHolder.tv_descri_info.setText(list.get(position).subContent);
            viewHolder.tv_comment_num.setText(String.valueOf(list.get(position).comNum) + " 评论");
            // The click listener is set on the whole list and replaced on every bind; each
            // replacement behaves the same, reading infoListDatas and headerOffset when clicked.
            ptr_infolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtils.e(String.valueOf(position) + "--------------------");
                    // headerOffset = number of list headers in front of the data rows; the banner's
                    // own row opens nothing here
                    if (position < headerOffset) {
                        return;
                    }
                    // Converts the position to a data index: with the banner, position 3 is index
                    // 1. A showType of "0" opens InfoDetailActivity, and any other value opens
                    // InfoDetailBigActivity with the split image URLs.
                    if (String.valueOf(infoListDatas.get(position - headerOffset).showType).equals("0")) {
                        SharedPreferencesUtil.saveStringData(context, "showType", "0");
                        intent = new Intent(context, InfoDetailActivity.class);

                        intent.putExtra("showType", String.valueOf(infoListDatas.get(position - headerOffset).showType));
                        intent.putExtra("infoId", String.valueOf(infoListDatas.get(position - headerOffset).id));
                        intent.putExtra("commentnum", String.valueOf(infoListDatas.get(position - headerOffset).comNum));
                        intent.putExtra("sharetext", String.valueOf(infoListDatas.get(position - headerOffset).title));
                        intent.putExtra("title", title);
                        context.startActivity(intent);
                    }else{
                        // The clicked item's showType is saved to preferences before either
                        // activity starts, in both branches.
                        SharedPreferencesUtil.saveStringData(context, "showType", String.valueOf(infoListDatas.get(position - headerOffset).showType));

                        String[] split = infoListDatas.get(position - headerOffset).image.split(",");
                        intent = new Intent(context, InfoDetailBigActivity.class);
                        intent.putExtra("infoId", String.valueOf(infoListDatas.get(position - headerOffset).id));
                        intent.putExtra("showType", String.valueOf(infoListDatas.get(position - headerOffset).showType));
                        intent.putExtra("commentnum", String.valueOf(infoListDatas.get(position - headerOffset).comNum));
                        intent.putExtra("sharetext", String.valueOf(infoListDatas.get(position - headerOffset).title));
                        intent.putExtra("title", title);
                        intent.putExtra("images", split);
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

            // Recycled cells reuse their ImageView. New cells are sized imgWidth by imgHeight-10,
            // for example 205 by 170 at a width of 720, and cropped to fill.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth
                        , imgHeight-10));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                imageView = (ImageView) convertView;
            }
            bitmapUtils.display(imageView, list.get(position));
            return imageView;
        }
    }

    /**
     * Holds one row's child views; stored as the row's tag so recycled rows skip view lookups.
     */
    public class ViewHolder{
        public ImageView iv_infoImage;
        public ImageView iv_info_hot;
        public MyBigInfoGridView mgv_info;
        public TextView tv_title_info;
        public TextView tv_descri_info;
        public TextView tv_source;
        public TextView tv_comment_num;
        public TextView tv_date_info;
    }

    /**
     * Injected from layout_roll_view in initView, not from the page layout; the banner pager is
     * placed here.
     */
    @ViewInject(R.id.top_news_viewpager)
    private LinearLayout top_news_viewpager;

    @ViewInject(R.id.top_news_title)
    private TextView top_news_title;

    @ViewInject(R.id.dots_ll)
    private LinearLayout dots_ll;
}
