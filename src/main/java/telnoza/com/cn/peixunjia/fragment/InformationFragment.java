/*
 * Builds a tabbed news screen: it fetches the list of groups once, then creates one InfoListPager
 * per group and shows them in a ViewPager with a tab strip. infoItems supplies the page count and
 * tab titles, and pagerList supplies the views at the same indexes, since both are filled in one
 * loop. Page data loads lazily: page 0 loads at setup, and each selection loads the selected page
 * and the one after it.
 */
package telnoza.com.cn.peixunjia.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.BaseFragment;
import telnoza.com.cn.peixunjia.bean.InfoItemBean;
import telnoza.com.cn.peixunjia.pager.InfoListPager;
import telnoza.com.cn.peixunjia.pager.PagerSlidingTabStrip;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyViewPager;
import telnoza.com.cn.peixunjia.util.Urls;

public class InformationFragment extends BaseFragment {
    @ViewInject(R.id.info_indicator)
    private PagerSlidingTabStrip info_indicator;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Page count and tab titles come from this list, and pagerList index i is built from element
     * i.
     */
    public List<InfoItemBean.InfoItem> infoItems = new ArrayList<InfoItemBean.InfoItem>();
    @ViewInject(R.id.info_pager)
    private MyViewPager info_pager;
    private List<InfoListPager> pagerList = new ArrayList<InfoListPager>();

    @Override
    public View initView(LayoutInflater inflater) {
        View info_content = inflater.inflate(R.layout.info_content, null);
        ViewUtils.inject(this, info_content);
        return info_content;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Offline, only a toast is shown; this class makes no later attempt, so the tabs stay
        // empty.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();

        } else {
            getData();
        }

    }

    public void getData() {

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_INDEX, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                InfoItemBean infoItemBean = GsonUtil.jsonToBean(responseInfo.result, InfoItemBean.class);
                LogUtils.e("---"+responseInfo.result);
                // A null bean or null errorCode throws here, and the catch below reports it as a
                // "no data" toast with the exception text.
                try {
                    // Only "1200" is handled; any other code leaves the screen unchanged with no
                    // message.
                    if(infoItemBean.errorCode.equals("1200")){
                        infoItems.addAll(infoItemBean.groups);
                        if(infoItems.size()>0){
                            // The first group's id is saved under "titleId" before any page is
                            // built.
                            SharedPreferencesUtil.saveStringData(InformationFragment.this.getActivity(), "titleId", String.valueOf(infoItems.get(0).id));
                            for (int i = 0; i < infoItems.size(); i++) {
                                pagerList.add(new InfoListPager(context, String.valueOf(infoItems.get(i).id), infoItems.get(i).name));
                            }
                            // Set only after pagerList is full, since instantiateItem reads
                            // pagerList by position.
                            info_pager.setAdapter(new MyPagerAdapter());
                            info_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }
                                @Override
                                public void onPageSelected(int position) {
                                    // Loads the selected page and, if there is one, the next:
                                    // selecting 2 of 5 pages loads pages 2 and 3, and selecting
                                    // the last loads only itself.
                                    pagerList.get(position).initData();
                                    if (position < pagerList.size() - 1) {
                                        pagerList.get(position + 1).initData();
                                    }
                                    info_indicator.setViewPager(info_pager);

                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // Page 0 is loaded directly here; the listener above loads pages only
                            // when a selection is reported.
                            pagerList.get(0).initData();   // 初始化第一个页面数据
                            info_indicator.setTextColorResource(R.color.black);
                            info_indicator.setDividerColorResource(R.color.white);
                            info_indicator.setIndicatorColorResource(R.color.app_red);
                            info_indicator.setSelectedTextColorResource(R.color.app_red);
                            info_indicator.setViewPager(info_pager);
                        }else{
                            Toast.makeText(context,"暂无数据",Toast.LENGTH_LONG).show();
                        }
                    }
                }catch(Exception e){
                    Toast.makeText(context,"暂无数据。"+e,Toast.LENGTH_LONG).show();
                }
            }

            // A failed request leaves the pager and tab strip empty and shows no message.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }


    /**
     * Counts pages from infoItems but takes views from pagerList, so both lists must stay the same
     * length.
     */
    public class MyPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return infoItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager's root view serves both as the displayed view and as the key object, which
            // is why isViewFromObject compares by identity. destroyItem only detaches the view,
            // and the InfoListPager stays in pagerList for reuse.
            container.addView(pagerList.get(position).getRootView());
            return pagerList.get(position).getRootView();
        }

        /**
         * 返回页卡的标题
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return infoItems.get(position).name;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

    }


}
