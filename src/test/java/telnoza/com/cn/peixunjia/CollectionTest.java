/*
 * Tests MyCollectionActivity, the screen that lists a user's collected articles: listing, opening
 * an article, cancelling with a swipe that opens a row menu, paging with pull up and pull down,
 * and the failure and empty states. Collections are written straight into SERVER.store with
 * collected. Gestures are raw MotionEvents sent with drag. The list's delayed answers are let
 * through by idling the main looper in pause and then waiting for the new count. The list counts
 * two views beside the articles, so article counts are getCount() minus 2.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import traininghome.Store;

/** My collection: the articles a user collected, paged, cancelled with a swipe, opened. */
public class CollectionTest extends AppTest {

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The collection screen of the logged-in user, once its first page has come. */
    private static ListView collection(Intent intent, int shown) {
        // Built without an Intent extra, the screen shows the collection of whoever is logged in.
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.rl_my_collection);
        waitFor("the collection", () -> activity.findViewById(R.id.mycol_loading).getVisibility() == View.GONE);
        // Besides the count, enough child views must be laid out to touch. For example, shown = 1
        // needs more than 1 child (the header and the row), and shown = 10 needs more than 2.
        waitFor(shown + " shown", () -> list.getCount() - 2 == shown && list.getChildCount() > Math.min(shown, 2));
        return list;
    }

    /** A finger put down at (x0, y0), moved slowly to (x1, y1) and lifted. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All events share the down time t, and the moves come 500 and 1000 ms after it. The
        // halfway move lets the list see the direction before the end point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The list scrolled to the item at this position, laid out again. */
    private static void show(ListView list, int position) {
        list.setSelection(position);
        // The 100 ms idle lets the new selection be laid out before child views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The list's refresh and load more answer after a pause. */
    private static void pause() {
        // The 1200 ms must cover the list's delay before it answers. Callers still wait for the
        // resulting count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    private static void collected(Store.User user, String... ids) {
        // The user's whole set is replaced under the store's lock. LinkedHashSet keeps the given
        // order, and passing no ids leaves an empty set.
        synchronized (SERVER.store) {
            SERVER.store.collections.put(user.id, new LinkedHashSet<>(List.of(ids)));
        }
    }

    @Test
    public void articleCollectedOnItsScreenIsListedUnderMeAndOpens() {
        // the article's state (not collected) arrives while the new user logs in
        ActivityController<InfoDetailActivity> article = Robolectric.buildActivity(InfoDetailActivity.class,
                new Intent().putExtra("infoId", "4").putExtra("commentnum", "0")).setup();
        login("13900000701");
        // The screen is paused and resumed so that it takes up the user who logged in after it was
        // built.
        article.pause().resume();
        article.get().findViewById(R.id.iv_detailcol).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_me).performClick();
        // The Me tab is opened first, so that its collection entry can be clicked.
        main.findViewById(R.id.tv_me_collection).performClick();
        Intent intent = next();
        assertEquals(MyCollectionActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = collection(intent, 1);
        assertTrue(texts(list.getRootView()).containsAll(List.of("我的收藏", "新员工入职培训方案", "评论 0")));

        // Position 1 is the first article, because position 0 is the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = next();
        assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("infoId"));
    }

    @Test
    public void swipedRowCancelsItsCollectionOnTheServerAndLeavesTheList() {
        Store.User user = login("13900000702");
        collected(user, "1", "3");
        ListView list = collection(new Intent(), 2);
        // Child 1 is the first row, here article "3".
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        assertTrue(texts(row).contains("课程设计的五个步骤"));
        // The drag goes from 20 px inside the right edge leftwards to x = 100. The row then
        // scrolls by its menu's width of 150, not by the drag distance.
        drag(list, list.getWidth() - 20, y, 100, y);
        assertEquals(150, row.getScrollX());

        // a tap on the menu's item, now where the row's right end was
        drag(list, list.getWidth() - 20, y, list.getWidth() - 20, y);
        waitFor("the cancel", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only article "1" is left on the server.
        assertEquals(List.of("1"), List.copyOf(SERVER.store.collections.get(user.id)));
        // 3 is the one remaining row plus the two extra views.
        assertEquals(3, list.getCount());
        waitFor("the list again", () -> texts(list).contains("企业内训如何落地") && !texts(list).contains("课程设计的五个步骤"));
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownTheFirstAgain() {
        Store.User user = login("13900000703");
        collected(user, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        ListView list = collection(new Intent(), 10);
        assertTrue(texts(list.getChildAt(1)).contains("年度培训计划模板"));
        // a one-image row drawn into the three-image row's view
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The one-image row must hide the grid and show its description, even in a view made for a
        // three-image row.
        View reused = rows.getView(1, rows.getView(0, null, list), list);
        assertEquals(View.GONE, reused.findViewById(R.id.mgv_info).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_descri_info).getVisibility());

        // With the header at 0, getCount() - 2 is the last article, for example 10 of a count of
        // 12.
        show(list, list.getCount() - 2);
        int first = list.getFirstVisiblePosition();
        // Dragging from the bottom to the top is a pull up, which loads the next page.
        drag(list, 50, list.getHeight() - 20, 50, 20);
        pause();
        waitFor("page 2", () -> list.getCount() - 2 == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Adding page 2 must not move the first visible row.
        assertEquals(first, list.getFirstVisiblePosition());
        show(list, list.getCount() - 2);
        assertTrue(texts(list).contains("企业内训如何落地"));

        show(list, 1);
        // Dragging from the top to the bottom at the first row is a pull down, which reloads page
        // 1 alone.
        drag(list, 50, 20, 50, list.getHeight() - 20);
        pause();
        waitFor("page 1 again", () -> list.getCount() - 2 == 10);
    }

    @Test
    public void pullDownAfterTheLastIsCancelledElsewhereEmptiesTheList() {
        Store.User user = login("13900000705");
        collected(user, "1");
        ListView list = collection(new Intent(), 1);
        // The last collection is removed on the server, and the screen does not know about it.
        collected(user);
        drag(list, 50, 20, 50, list.getHeight() - 20);
        pause();
        waitFor("the empty area", () -> list.getRootView().findViewById(R.id.fl_mycol).getVisibility() == View.VISIBLE);
        // the list no longer holds the cancelled row a tap would open
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void failedLoadSaysSoAndAFailedPullUpAsksForItsPageAgain() {
        Store.User user = login("13900000706");
        collected(user, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
        // Here the first load fails, which must toast and hide the loading view.
        answering("auser/myCollection.do", r -> { throw new IOException("down"); }, () -> {
            MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
            waitFor("the failure", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, activity.findViewById(R.id.mycol_loading).getVisibility());
        });
        ListView list = collection(new Intent(), 10);
        show(list, list.getCount() - 2);
        answering("auser/myCollection.do", r -> { throw new IOException("down"); }, () -> {
            drag(list, 50, list.getHeight() - 20, 50, 20);
            pause();
            // This is the second toast of the test, after the first load's failure.
            waitFor("the failed page", () -> ShadowToast.shownToastCount() == 2);
        });
        // The retry must ask for page 2 again and reach 11 articles.
        drag(list, 50, list.getHeight() - 20, 50, 20);
        pause();
        waitFor("page 2", () -> list.getCount() - 2 == 11);
    }

    @Test
    public void emptyCollectionShowsTheEmptyArea() {
        login("13900000704");
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // A user with no collections gets the empty area once loading ends.
        waitFor("the empty area", () -> activity.findViewById(R.id.fl_mycol).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.mycol_loading).getVisibility());
    }
}
