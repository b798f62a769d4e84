/*
 * Starts MainActivity under Robolectric and waits until the first page of the ViewPager shows a
 * list with an adapter. It then prints the activity title, the tab indicator texts, the banner
 * titles, one line per list row and the texts beside tv_main_info, and finally stops SERVER.
 */
package telnoza.com.cn.peixunjia;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: the server stand-in on 127.0.0.1 and the launcher activity under Robolectric;
 * prints what the first screen shows, then stops both.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.info_pager);
        // The pages and their adapters are filled in after setup returns, so reading any sooner
        // would find no child at index 0 or a null adapter, and items.getCount() below would fail.
        waitFor("the first screen", () -> pager.getChildCount() > 0 && items(pager.getChildAt(0)) != null);
        View page = pager.getChildAt(0);
        StringBuilder out = new StringBuilder("\n== " + activity.getTitle() + " ==\n");
        out.append(String.join(" | ", texts(activity.findViewById(R.id.info_indicator)))).append('\n');
        out.append("[banner] ").append(String.join(" ", texts(page.findViewById(R.id.top_news_title)))).append('\n');
        ListAdapter items = items(page);
        // Calling getView with no convertView and no parent builds every row the adapter reports,
        // not only the rows laid out on screen.
        for (int i = 0; i < items.getCount(); i++) {
            out.append("- ").append(String.join(" / ", texts(items.getView(i, null, null)))).append('\n');
        }
        out.append(String.join(" | ", texts((View) activity.findViewById(R.id.tv_main_info).getParent())));
        System.out.println(out);
        activity.finish();
        SERVER.stop();
    }

    /**
     * Takes the ListView inside the pull-to-refresh wrapper and unwraps its row adapter; the cast
     * expects a HeaderViewListAdapter, and null means there is no adapter yet, which is the case
     * the wait above polls past.
     */
    private static ListAdapter items(View page) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptr_infolist)).getRefreshableView();
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
