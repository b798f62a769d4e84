/*
 * Searches articles by a typed key and shows the paged results in a pull-to-refresh list. Typing
 * switches the top label between "取消" and "搜索" and copies the text into key. Tapping the label
 * either closes the screen or posts key and pageNo to the server through getInfo. ProcessData
 * parses the reply and appends the items to searchDatas, which MyAdapter binds, showing one
 * picture or a grid per item and coloring the first match of key in red. Pull-down restarts at
 * page 1, pull-up asks for the next page, and tapping a row opens a detail screen chosen by the
 * row's showType.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import telnoza.com.cn.peixunjia.bean.InfoSearchBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyBigInfoGridView;
import telnoza.com.cn.peixunjia.util.Urls;

public class SearchActivity extends Activity {
    @ViewInject(R.id.tv_infosearch)
    private TextView tv_cancelsearch;
    @ViewInject(R.id.iv_searchclear)
    private ImageView iv_searchclear;
    @ViewInject(R.id.et_infosearch)
    private EditText et_infosearch;
    @ViewInject(R.id.lv_infohistory)
    private ListView lv_infohistory;
    @ViewInject(R.id.ptr_infosearch)
    private PullToRefreshListView ptr_infosearch;
    @ViewInject(R.id.rl_history)
    private RelativeLayout rl_history;
    @ViewInject(R.id.rl_searchresult)
    private RelativeLayout rl_searchresult;
    @ViewInject(R.id.fl_nodata)
    private FrameLayout fl_nodata;
    /**
     * Text last seen in the search box, sent as the "key" parameter and used to highlight titles;
     * it is first set by the text watcher.
     */
    private String key;
    private CharSequence temp;
    /**
     * Page requested by getInfo; set to 1 for a fresh search or a pull-down and raised by one for
     * each pull-up.
     */
    private int pageNo;
    /**
     * Holder for the row MyAdapter is binding at the moment; each getView call replaces it.
     */
    private ViewHolder viewHolder;
    private MyGridViewAdapter myGridViewAdapter;
    private BitmapUtils bitmapUtils;
    /**
     * Cell size for the image grid, worked out from the stored screen width in onCreate.
     */
    private int imgWidth;
    private int imgHeight;
    private String titleId;
    private Intent intent;
    private String title;
    private MyAdapter myAdapter;
    private List<String> keys = new ArrayList<String>();
    /**
     * Results from every page loaded so far. MyAdapter binds this list, and the row click handler
     * reads from it.
     */
    private List<InfoSearchBean.SearchData> searchDatas = new ArrayList<InfoSearchBean.SearchData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchactivity);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        // The width falls back to "720" when nothing is stored. Example: at 720, margin is 35, so
        // imgWidth = 240 - 35 = 205 and imgHeight = 180. Widths above 1080 keep margin at 0.
        String screenWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "screenWidth", "720");
        int sWidth = Integer.parseInt(screenWidth);
        int margin = 0;
        // Further examples: at 480, margin is 25, so imgWidth = 160 - 25 = 135 and imgHeight =
        // 120; at 600, margin is 30, giving 170 by 150.
        if (sWidth <= 480) {
            margin = 25;
        } else if (sWidth < 720) {
            margin = 30;
        } else if (sWidth <= 1080) {
            margin = 35;
        }
        imgWidth = sWidth / 3 - margin;
        imgHeight = sWidth / 4;
        bitmapUtils = new BitmapUtils(getApplicationContext());
        // Starts with the history panel hidden and the no-data frame shown until a search returns
        // items.
        rl_history.setVisibility(View.GONE);
        fl_nodata.setVisibility(View.VISIBLE);
        initData();

        tv_cancelsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label text decides the action: "取消" is shown when the box is empty and
                // closes the screen, while "搜索" is shown once text is typed and starts a search.
                if (tv_cancelsearch.getText().equals("取消")) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the window token of the focused view before
                    // leaving.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                } else if (tv_cancelsearch.getText().equals("搜索")) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // BOTH enables pull-down (reload) and pull-up (next page). The refresh
                    // listener is installed here, so pulling does nothing before the first search.
                    ptr_infosearch.setMode(PullToRefreshBase.Mode.BOTH);
                    ptr_infosearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                            } else {
                                // A reload drops the old results and tells the adapter at once, so
                                // the list empties before page 1 is appended again.
                                searchDatas.clear();
                                if (myAdapter != null) {
                                    myAdapter.notifyDataSetChanged();
                                }
                                pageNo = 1;
                                getInfo();
                            }
                            // The refresh indicator is closed after a fixed 1300 ms, whether or
                            // not the request has finished or the network is missing.
                            ptr_infosearch.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    ptr_infosearch.onRefreshComplete();
                                }
                            }, 1300);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                            } else {
                                // Pull-up only raises the page; ProcessData appends the new items
                                // to those already loaded.
                                pageNo++;
                                getInfo();
                            }
                            ptr_infosearch.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    ptr_infosearch.onRefreshComplete();
                                }
                            }, 1300);
                        }
                    });

                    if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                        Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                    } else {
                        // The first search clears earlier results and starts from page 1, the same
                        // as a pull-down.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text as it was before the change.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Any text switches the label to the search action, and an empty box switches
                    // it back to cancel.
                    tv_cancelsearch.setText("搜索");
                } else {
                    tv_cancelsearch.setText("取消");
                }
                key = et_infosearch.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        // Shows the history panel only when keys has entries; otherwise history and results are
        // hidden and the no-data frame is shown.
        if (keys.size() > 0) {
            rl_history.setVisibility(View.VISIBLE);
        } else {
            rl_history.setVisibility(View.GONE);
            ptr_infosearch.setVisibility(View.GONE);
            fl_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts key and pageNo as body parameters. The reply is handled on success only and is
     * appended, so callers must clear searchDatas themselves for page 1.
     */
    private void getInfo() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("key", key);
        requestParams.addBodyParameter("pageNo", String.valueOf(pageNo));
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_ITEM, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("搜索-------------------------"+responseInfo.result);
                // Hides the no-data frame before parsing; ProcessData shows it again if page 1
                // comes back empty.
                fl_nodata.setVisibility(View.GONE);
                ProcessData(responseInfo.result)
                ;
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private void ProcessData(String result) {
        InfoSearchBean infosearch = GsonUtil.jsonToBean(result, InfoSearchBean.class);
        // Only the "1200" error code changes the screen; a reply with any other code leaves the
        // list as it was.
        if (infosearch.errorCode.equals("1200")) {
            if (infosearch.data.size() > 0) {
                ptr_infosearch.setVisibility(View.VISIBLE);
                rl_searchresult.setVisibility(View.VISIBLE);
                searchDatas.addAll(infosearch.data);
                // The adapter is created on the first page with items and keeps a reference to
                // searchDatas, so later pages only need notifyDataSetChanged.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(getApplicationContext(), searchDatas);
                    ptr_infosearch.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            } else if(pageNo == 1) {
                Toast.makeText(getApplicationContext(),"暂无数据",Toast.LENGTH_SHORT).show();
                rl_history.setVisibility(View.GONE);
                ptr_infosearch.setVisibility(View.GONE);
                fl_nodata.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "已无更多数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick({R.id.iv_searchclear, R.id.tv_infosearch})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_searchclear:
                // Clearing the text fires the text watcher, which sets the label back to "取消" and
                // key to the empty string.
                et_infosearch.setText("");
                break;
            case R.id.tv_infosearch:
                finish();
                break;
        }
    }
    /**
     * Binds one image URL per cell of a row's image grid, each sized imgWidth by imgHeight minus
     * 10 and center-cropped.
     */
    public class MyGridViewAdapter extends MyBaseAdapter<String> {
        public MyGridViewAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgHeight - 10));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Recycled cells are always ImageViews created by this adapter, so the cast holds.
                imageView = (ImageView) convertView;
            }
            bitmapUtils.display(imageView,list.get(position));
            return imageView;
        }
    }

    /**
     * Caches the child views of one result row so recycled rows skip findViewById.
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
    public class MyAdapter extends MyBaseAdapter<InfoSearchBean.SearchData> {
        public MyAdapter(Context context, List<InfoSearchBean.SearchData> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates info_item and stores its holder as the view tag; a recycled row
            // reads the holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,R.layout.info_item,null);
                viewHolder.iv_infoImage = (ImageView) convertView.findViewById(R.id.iv_infoImage);
                viewHolder.iv_info_hot = (ImageView) convertView.findViewById(R.id.iv_info_hot);
                viewHolder.tv_title_info = (TextView) convertView.findViewById(R.id.tv_title_info);
                viewHolder.tv_descri_info= (TextView) convertView.findViewById(R.id.tv_descri_info);
                viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
                viewHolder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
                viewHolder.tv_date_info = (TextView) convertView.findViewById(R.id.tv_date_info);
                viewHolder.mgv_info = (MyBigInfoGridView) convertView.findViewById(R.id.mgv_info);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String image = list.get(position).image;
            // Splits the comma-separated image field. Example: "a.jpg,b.jpg" gives two URLs and
            // the grid; "a.jpg" gives one URL and the single picture; "" gives one empty entry, so
            // the picture is hidden.
            String[] splits = image.split(",");
            List<String> imgs = new ArrayList<String>();
            for(String str : splits){
                imgs.add(str);
            }
            if (imgs.size() == 1) {
                viewHolder.iv_infoImage.setVisibility(View.VISIBLE);
                viewHolder.mgv_info.setVisibility(View.GONE);
               if(TextUtils.isEmpty(imgs.get(0))){
                   viewHolder.iv_infoImage.setVisibility(View.GONE);
                }else{
                    bitmapUtils.display(viewHolder.iv_infoImage,imgs.get(0));
                }
            } else {
                viewHolder.mgv_info.setVisibility(View.VISIBLE);
                viewHolder.iv_infoImage.setVisibility(View.GONE);
                // A new grid adapter is built for each bind, so a recycled row always shows the
                // images of its current item.
                myGridViewAdapter = new MyGridViewAdapter(context, imgs);
                viewHolder.mgv_info.setAdapter(myGridViewAdapter);
            }
            // A non-zero isTop shows the hot badge.
            if (list.get(position).isTop != 0) {
                viewHolder.iv_info_hot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_info_hot.setVisibility(View.GONE);
            }
            viewHolder.tv_comment_num.setText("评论 " + list.get(position).comNum);
            viewHolder.tv_source.setText(list.get(position).source);
            viewHolder.tv_date_info.setText(list.get(position).timeDesc);

            // Highlight the search key in the title
            int fstart = list.get(position).title.indexOf(key);
            int fend = fstart + key.length();


            SpannableStringBuilder style = new SpannableStringBuilder(list.get(position).title);
            if (fstart >= 0) {
                style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            viewHolder.tv_title_info.setText(style);


            viewHolder.tv_descri_info.setText(list.get(position).subContent);
            // Each bind installs the listener on the whole list, and every listener reads from
            // searchDatas, so the row tapped decides the target no matter which bind installed it.
            ptr_infosearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pull-to-refresh list counts its header row in position, so the item
                    // index is position - 1. showType "0" opens InfoDetailActivity and any other
                    // value opens InfoDetailBigActivity; both store showType in preferences first.
                    if(String.valueOf(searchDatas.get(position-1).showType).equals("0")){
                        SharedPreferencesUtil.saveStringData(context,"showType","0");
                        intent = new Intent(context, InfoDetailActivity.class);
                        intent.putExtra("showType",String.valueOf(searchDatas.get(position-1).showType));
                        intent.putExtra("infoId", String.valueOf(searchDatas.get(position-1).id));
                        intent.putExtra("commentnum",String.valueOf(searchDatas.get(position-1).comNum));
                        intent.putExtra("title",title);
                        intent.putExtra("sharetext",String.valueOf(searchDatas.get(position-1).title));
                        // The adapter was built with the application context, which is not an
                        // Activity, so starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        SharedPreferencesUtil.saveStringData(context,"showType",String.valueOf(searchDatas.get(position-1).showType));
                        intent = new Intent(context,InfoDetailBigActivity.class);
                        intent.putExtra("infoId",String.valueOf(searchDatas.get(position-1).id));
                        intent.putExtra("showType",String.valueOf(searchDatas.get(position-1).showType));
                        intent.putExtra("commentnum",String.valueOf(searchDatas.get(position-1).comNum));
                        intent.putExtra("title",title);
                        intent.putExtra("sharetext",String.valueOf(searchDatas.get(position-1).title));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
}
