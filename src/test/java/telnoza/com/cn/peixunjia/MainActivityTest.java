/*
 * Drives MainActivity through Robolectric and checks the news tabs, the first category's article
 * list and banner, paging by pull up and pull down, the empty category's frame, which detail
 * screen an article opens, and an offline start. Most tests begin with startWithFirstPage, which
 * builds the activity and waits until the pager's first page holds articles. The helpers reach the
 * articles through the PullToRefreshListView and unwrap its HeaderViewListAdapter, so counts and
 * positions leave out header rows. Started screens are read back as Intents from the activity's
 * shadow, and messages from ShadowToast.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import telnoza.com.cn.peixunjia.pager.PagerSlidingTabStrip;

public class MainActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views can be looked up as soon as this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first category's page: the first page the pager made. */
    private static View firstPage(MainActivity activity) {
        // The pager may not have built any page yet, so this can return null; callers check for
        // that before reading the page.
        return ((ViewPager) activity.findViewById(R.id.info_pager)).getChildAt(0);
    }

    /**
     * Returns null while the list has no adapter; otherwise the article adapter under the header
     * wrapper, whose position 0 is the first article and not a header row.
     */
    private static ListAdapter items(View page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptr_infolist)).getRefreshableView();
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * A missing adapter counts as zero rows, so waits can poll this before the first load arrives.
     */
    private static int itemCount(View page) {
        ListAdapter items = items(page);
        return items == null ? 0 : items.getCount();
    }

    private MainActivity startWithFirstPage() {
        MainActivity activity = start();
        // Both checks are needed: the page can be missing, and an existing page can still have an
        // empty list while its request is pending.
        waitFor("the first page of articles", () -> firstPage(activity) != null && itemCount(firstPage(activity)) > 0);
        return activity;
    }

    @Test
    public void startShowsCategoriesAsTabsAndFirstCategoryWithBanner() {
        MainActivity activity = startWithFirstPage();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.info_indicator);
        assertEquals(Arrays.asList("最新热点", "培训课堂", "行业动态"), texts(tabs));

        View page = firstPage(activity);
        // Page 1 holds 10 articles; the pull test below expects page 2 to add 2 more, for 12.
        assertEquals(10, itemCount(page));
        List<String> first = texts(items(page).getView(0, null, null));
        assertTrue(first.toString(), first.contains("企业内训如何落地"));
        assertTrue(first.toString(), first.contains("0 评论"));
        // The banner title shows the same article as the first row, and the two dots stand for two
        // banner entries.
        assertEquals("企业内训如何落地", ((TextView) page.findViewById(R.id.top_news_title)).getText().toString());
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.dots_ll)).getChildCount());
        View banner = ((ViewGroup) page.findViewById(R.id.top_news_viewpager)).getChildAt(0);
        // Waits until the banner picture has been given a height before tapping it at (5, 5).
        waitFor("the banner's picture", () -> banner.getHeight() > 0);
        // A DOWN followed by an UP at the same point makes a tap, which is expected to start
        // InfoDetailActivity for article "1".
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("infoId"));

        // a one-image row drawn into a multi-image row's view shows its summary
        View reused = items(page).getView(0, items(page).getView(1, null, null), null);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_descri_info).getVisibility());
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloadsPageOne() {
        MainActivity activity = startWithFirstPage();
        PullToRefreshListView ptr = (PullToRefreshListView) firstPage(activity).findViewById(R.id.ptr_infolist);

        // A pull up fetches page 2, which adds 2 rows to the 10 already shown.
        pull(ptr, true);
        waitFor("page 2 appended", () -> itemCount(firstPage(activity)) == 12);

        pull(ptr, true);
        // Page 3 comes back empty: the 没有更多数据 toast appears and the count stays at 12.
        waitFor("the empty page 3", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, itemCount(firstPage(activity)));

        // A pull down reloads page 1 and replaces the appended rows, so the count drops back from
        // 12 to 10.
        pull(ptr, false);
        waitFor("page 1 again", () -> itemCount(firstPage(activity)) == 10);
    }

    @Test
    public void categoryWithoutArticlesOrBannerShowsNoDataFrame() {
        MainActivity activity = startWithFirstPage();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.info_pager);
        // Item 2 is the third tab, 行业动态, the category with no articles and no banner.
        pager.setCurrentItem(2);
        waitFor("the no-data frame", () -> {
            // The pager's child order need not match page order, so every child it keeps is
            // searched for a visible no-data frame.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.infopager_nodata).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void articleOpensTextOrImageScreenByShowType() {
        MainActivity activity = startWithFirstPage();
        ListView list = ((PullToRefreshListView) firstPage(activity).findViewById(R.id.ptr_infolist)).getRefreshableView();
        // ListView positions count header rows first, so article n sits at headers + n.
        int headers = list.getHeaderViewsCount();

        list.performItemClick(null, headers, 0);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("1", text.getStringExtra("infoId"));

        // The second article (id 2) opens InfoDetailBigActivity instead, with its 3 pictures
        // passed in the "images" extra.
        list.performItemClick(null, headers + 1, 0);
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailBigActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("2", images.getStringExtra("infoId"));
        assertEquals(3, images.getStringArrayExtra("images").length);
    }

    @Test
    public void offlineStartShowsToastAndLoadsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; the activity shows 网络未连接 and never gives the
        // pager an adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start();
        waitFor("the toast", () -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ViewPager) activity.findViewById(R.id.info_pager)).getAdapter());
    }
}
