/*
 * Shows a tabbed list of information categories. initData checks connectivity and, when online,
 * getData posts to Urls.INFO_INDEX; the success callback parses the JSON into InfoItemBean and, on
 * error code "1200" with at least one group, builds one InfoListPager per group, hands them to the
 * ViewPager through MyPagerAdapter and binds the tab strip. infoItems and pagerList are filled in
 * step and read by index, so entry i of each describes the same tab. initView must run first,
 * since it injects the pager and strip views that the callback uses.
 */
package telnoza.com.cn.trainer.fragment;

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

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.BaseFragment;
import telnoza.com.cn.trainer.bean.InfoItemBean;
import telnoza.com.cn.trainer.pager.InfoListPager;
import telnoza.com.cn.peixunjia.pager.PagerSlidingTabStrip;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.view.MyViewPager;
import telnoza.com.cn.peixunjia.util.Urls;

public class InformationFragment extends BaseFragment {


    @ViewInject(R.id.info_pager)
    private MyViewPager info_pager;
    @ViewInject(R.id.info_indicator)
    private PagerSlidingTabStrip info_indicator;
    /**
     * Groups from the server response, which supply the adapter's page count and tab titles. Only
     * the success callback fills this list.
     */
    public List<InfoItemBean.InfoItem> infoItems = new ArrayList<InfoItemBean.InfoItem>();
    private MyPagerAdapter mPagerAdapter;
    /**
     * Holds one InfoListPager per entry in infoItems, in the same order. Pages keep their root
     * views here between adapter calls.
     */
    private List<InfoListPager> pagerList = new ArrayList<InfoListPager>();

    /**
     * @Description: 渲染布局
     */
    @Override
    public View initView(LayoutInflater inflater) {
        View info_content = inflater.inflate(R.layout.info_content, null);
        // Binds the @ViewInject fields to views inside the inflated layout; info_pager and
        // info_indicator stay null until this runs.
        ViewUtils.inject(this, info_content);
        return info_content;
    }

    /**
     * @Description: 初始化数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // A result of 0 is treated as no connection: only a toast is shown and no request is sent.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        } else {
            getData();
        }
    }


    public void getData() {
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST,
                Urls.INFO_INDEX,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        InfoItemBean infoItemBean = GsonUtil.jsonToBean(
                                responseInfo.result, InfoItemBean.class);
                        LogUtils.e("---" + responseInfo.result);
                        // Errors while reading the parsed result or setting up pages, such as a
                        // null bean or field, end in the "no data" toast that includes the
                        // exception text.
                        try {

                            if (infoItemBean.errorCode.equals("1200")) {
                                // addAll appends, so calling getData again adds the same groups a
                                // second time, and the loop below then builds pagers for every
                                // entry again.
                                infoItems.addAll(infoItemBean.groups);
                                //设置适配器
                                if (infoItems.size() > 0) {
                                    //保存子栏目的titleId
                                    SharedPreferencesUtil.saveStringData(
                                            getActivity(), "titleId", infoItems
                                                    .get(0).id + "");

                                    for (int i = 0; i < infoItems.size(); i++) {
                                        // Each pager gets its group's id as a string and the
                                        // group's name; index i here matches index i in infoItems.
                                        pagerList.add(new InfoListPager(context, String.valueOf(infoItems.get(i).id), infoItems.get(i).name));
                                    }
                                    info_pager.setAdapter(new MyPagerAdapter());

                                    //添加页面切换监听
                                    info_indicator
                                            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrollStateChanged(int state) {

                                                }

                                                @Override
                                                public void onPageScrolled(int position, float positionOffset,
                                                                           int positionOffsetPixels) {

                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    // Pages load lazily: selecting a page loads it and,
                                                    // if there is one, the page to its right.
                                                    pagerList.get(position).initData();
                                                    // Bounds check for the last page: with 3 pages,
                                                    // position 2 gives 2 < 2, which is false, so no
                                                    // pager at index 3 is touched.
                                                    if (position < pagerList.size() - 1)
                                                        pagerList.get(position + 1).initData();
                                                    info_indicator
                                                            .setViewPager(info_pager);
                                                }
                                            });

                                    // The first page is loaded directly because ViewPager raises
                                    // no selection event for the page it starts on.
                                    pagerList.get(0).initData();


                                    //设置指示器颜色
                                    info_indicator
                                            .setTextColorResource(R.color.black);
                                    info_indicator
                                            .setDividerColorResource(R.color.white);
                                    info_indicator
                                            .setIndicatorColorResource(R.color.app_red);
                                    info_indicator
                                            .setSelectedTextColorResource(R.color.app_red);

                                    info_indicator.setViewPager(info_pager);
                                } else {
                                    Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            // Appends the exception's toString() to the message.
                            Toast.makeText(context, "暂无数据。" + e, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                           String msg) {

                    }
                });

    }


    /**
     * @Description: viewPaper控制
     */
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count comes from infoItems, so pagerList must hold at least as many entries or
            // instantiateItem indexes past its end.
            return infoItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager's root view is added and also returned as the page key, which lets
            // isViewFromObject compare by identity and lets destroyItem cast the key back to a
            // View.
            container.addView(pagerList.get(position).getRootView());
            return pagerList.get(position).getRootView();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return infoItems.get(position).name;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the pager in pagerList keeps it, so the same view is added
            // again when the page comes back.
            container.removeView((View) object);
        }
    }
}
