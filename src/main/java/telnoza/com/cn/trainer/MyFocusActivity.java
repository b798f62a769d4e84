/*
 * Shows the signed-in user's followed users as a list sorted by the first letter of each name,
 * with a side letter bar for jumping between groups. Pull-down refresh and the first start both go
 * through getData, which posts the saved userId and, on a "1200" reply with data, rebuilds lists
 * and SourceDateList, sorts the latter with the pinyin comparator and copies it into
 * SortAdapter_Hs. The adapter draws one row per SortModel_Hs, shows a group letter on the first
 * row of each letter, and loads avatars through BitmapUtils while also downloading each one into a
 * cache folder. Tapping a row opens DetailInfoFocusActivity with that user's id.
 */
package telnoza.com.cn.trainer;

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
import telnoza.com.cn.trainer.bean.PersonBean;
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
    @ViewInject(R.id.lv_myfocus)
    private PullToRefreshListView lv_myfocus;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.ly_foucssearch)
    private View ly_foucssearch;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.sidrbar)
    private SideBar_Hs sideBar;
    /**
     * lists holds the raw items of the last non-empty reply; SourceDateList holds the same users
     * converted to SortModel_Hs and sorted, which is what the adapter copies.
     */
    private List<PersonBean.PersonItem> lists = new ArrayList<>();
    private ListView sortListView;
    private SortAdapter_Hs adapter;
    /**
     * Shared activity-level holder that each getView call reassigns before filling a row, so it
     * only refers to the row currently being drawn.
     */
    private SortAdapter_Hs.ViewHolder viewHolder = null;
    private String userId;
    private PinyinComparator_Hs pinyinComparator;
    private CharacterParser_Hs characterParser;
    private List<SortModel_Hs> SourceDateList = new ArrayList<SortModel_Hs>();
    private BitmapUtils bitmapUtils;
    private File myfocusfile;
    private Intent intent;
    private String cuserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myfocus);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("我的关注");
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bitmapUtils = new BitmapUtils(getApplicationContext());
        sortListView = lv_myfocus.getRefreshableView();
        // May be null when nothing was saved under "userId"; getData posts whatever value it
        // holds, and onResume reloads it.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        characterParser = CharacterParser_Hs.getInstance();
        pinyinComparator = new PinyinComparator_Hs();
        sideBar.setTextView(dialog);
        /*搜索我的关注用户页面*/
        ly_foucssearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FocusSearchActivity.class);
                startActivity(intent);
            }
        });
         /*刷新*/
        lv_myfocus.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_myfocus.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A result of 0 is treated as no connection, and no request is sent.
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    getData();
                }
                //请求完成后结束刷新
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

        // The adapter is attached before the first getData call so the reply callback always has
        // an adapter to update.
        adapter = new SortAdapter_Hs(getApplicationContext());
        sortListView.setAdapter(adapter);

        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            Toast.makeText(this, "网络异常，请检查连接！", Toast.LENGTH_SHORT).show();
        } else {
            getData();
        }

        sideBar.setOnTouchingLetterChangedListener(new SideBar_Hs.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // ListView positions count header views, so the header count is added to turn
                    // an adapter index into a list position.
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }

            }
        });

    }

    /**
     * Posts userId to Urls.MY_FOCUS. Only a reply whose errorCode is "1200" and whose data is
     * non-empty replaces the shown rows; other codes, an empty data list or a failure leave the
     * previous rows on screen.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_FOCUS,
                requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(responseInfo.result + "------------------" + userId);
                lv_myfocus.onRefreshComplete();
                PersonBean personBean = GsonUtil.jsonToBean(responseInfo.result, PersonBean.class);
                if ("1200".equals(personBean.errorCode)) {
                    // Makes sure the myfocusheader folder exists before getView starts writing
                    // avatar files into it.
                    String path = Utils.tempFilePath(getApplicationContext()) + "/myfocusheader";
                    myfocusfile = new File(path);
                    if (!myfocusfile.exists()) {
                        myfocusfile.mkdirs();
                    }
                    if (personBean.data.size() > 0) {
                        if (SourceDateList != null) {
                            SourceDateList.clear();
                            lists.clear();
                        }
                        lists.addAll(personBean.data);
                        SourceDateList.addAll(filledData(personBean.data));
                        // 根据a-z进行排序源数据
                        Collections.sort(SourceDateList, pinyinComparator);
                        adapter.updateListView(SourceDateList);
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Builds one SortModel_Hs per item in order, copying name, content, icon and id and choosing
     * the group letter from the pinyin of the nickname.
     */
    private List<SortModel_Hs> filledData(List<PersonBean.PersonItem> data) {
        List<SortModel_Hs> mSortList = new ArrayList<SortModel_Hs>();
        for (int i = 0; i < data.size(); i++) {
            SortModel_Hs sortModel = new SortModel_Hs();
            sortModel.name = data.get(i).nickName;
            sortModel.content = data.get(i).content;
            sortModel.icon = data.get(i).icon;
            sortModel.id = data.get(i).userId;
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(data.get(i).nickName);
            // Only a Latin A–Z initial becomes the group letter; an empty nickname or any other
            // first character is grouped under "#".
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文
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
     * Adapter that owns its own copy of the rows and uses each row's sortLetters both for the
     * letter headers and for side-bar lookups.
     */
    public class SortAdapter_Hs extends BaseAdapter implements SectionIndexer {

        private List<SortModel_Hs> list = new ArrayList<SortModel_Hs>();
        private Context mContext;

        public SortAdapter_Hs(Context mContext) {
            this.mContext = mContext;

        }

        /**
         * Clears and refills the adapter's private list, so the caller can clear and reuse its own
         * list afterwards without changing what is shown.
         */
        public void updateListView(List<SortModel_Hs> lists) {
            if (list != null) {
                list.clear();
            }
            list.addAll(lists);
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

        /**
         * Reuses a recycled row view through its tagged holder when one is given; otherwise it
         * inflates listitem_myfocus and tags a new holder.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final SortModel_Hs mContent = list.get(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.listitem_myfocus, null);
                viewHolder.attusername = (TextView) view.findViewById(R.id.attusername);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.ll_attusericon = (LinearLayout) view.findViewById(R.id.ll_attusericon);
                viewHolder.attusernews = (TextView) view.findViewById(R.id.attusernews);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.sortLetters);
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
            //  加载数据
            try {
                // When an icon URL is present, it is shown through BitmapUtils and also downloaded
                // to myfocusheader/userHeader<id>.png under the temp path.
                if (!TextUtils.isEmpty(list.get(position).icon)) {
                    bitmapUtils.display(viewHolder.ll_attusericon, list.get(position).icon);
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.download(list.get(position).icon, Utils.tempFilePath(getApplicationContext())
                            + "/myfocusheader/userHeader" + list.get(position).id +".png", new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            LogUtils.e("下载头像请求成功:" + responseInfo.result);
                            File file = new File(Utils.tempFilePath(getApplicationContext())
                                    + "/myfocusheader/userHeader" + list.get(position).id +".png");
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            Bitmap bit = BitmapFactory.decodeFile(Utils.tempFilePath(getApplicationContext())
                                    + "/myfocusheader/userHeader" + list.get(position).id +".png");
                            if(file.exists()){
                                file.delete();
                            }
                            if (bit != null) {
                                Utils.saveBitmap(bit, Utils.tempFilePath(getApplicationContext())
                                        + "/myfocusheader/userHeader" + list.get(position).id +".png");
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtils.e("下载头像请求失败:" + s);
                        }
                    });
                } else {
                    bitmapUtils.display(viewHolder.ll_attusericon, "assets/default_header.png");
                }
            } catch (Exception e) {
                bitmapUtils.display(viewHolder.ll_attusericon, "assets/default_header.png");
            }
            viewHolder.attusername.setText(this.list.get(position).name);
            viewHolder.attusernews.setText(this.list.get(position).content);
            // The item click listener is set again on every getView call. The clicked position is
            // reduced by one before indexing the adapter list, to offset one row that comes before
            // the data rows.
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    cuserId = list.get(i - 1).id;
                    intent = new Intent(getApplicationContext(), DetailInfoFocusActivity.class);
                    intent.putExtra("cuserId", cuserId);
                    startActivity(intent);
                }
            });
            return view;

        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the char code of the row's letter; for example "#" gives 35 and "A" gives
            // 65.
            return list.get(position).sortLetters.charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // Linear scan that returns the index of the first row whose letter matches, or -1 when
            // none does; getView calls it once per row it draws.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).sortLetters;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 提取英文的首字母，非英文字母用#代替
         */
        private String getAlpha(String str) {
            // Trims the string and takes its first character; a string that is empty after
            // trimming makes substring throw.
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        public class ViewHolder {
            LinearLayout ll_attusericon;
            TextView attusername;
            TextView attusernews;
            TextView tvLetter;
        }
    }

    @Override
    protected void onResume() {
        // Reloads userId so the next refresh posts the current login state.
        super.onResume();
        //判断用户是登录还是未登录状态
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
    }
}
