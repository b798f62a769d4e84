/*
 * Drives the article screens under Robolectric against the test server from AppTest: the main
 * screen's category list, the text and image detail screens, the comment screen, reporting and
 * search. Most tests reach a detail screen through fromList, which builds a fresh MainActivity,
 * waits for the first tab's list, clicks a row and takes the Intent it started; start then builds
 * that screen from the Intent. Results are checked in three ways: on the screens, in SERVER.store,
 * and in pages fetched or forms posted with http. Answers for a path are replaced only inside an
 * answering block. Toasts, dialogs and started activities are read back from Robolectric's
 * shadows.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import telnoza.com.cn.peixunjia.util.Urls;
import traininghome.Store;
import traininghome.TraingHomeServer;

/** Reading an article, praise, collection, share, comments, reports and search. */
public class ArticleTest extends AppTest {

    /** The screen the first category's list opens for its item at this position. */
    private static Intent fromList(int position) {
        // The header count is added to the position, so position 0 is the first article row rather
        // than a header such as the banner.
        ListView list = list(articles());
        list.performItemClick(null, list.getHeaderViewsCount() + position, 0);
        // next gives null when the click started nothing, so callers that use the Intent expect
        // the position to name an article row.
        return next();
    }

    /** The first category's list on a new main screen, once it has its articles. */
    private static PullToRefreshListView articles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.info_pager);
        // getChildAt(0) is null until the pager has built its first page, so the child count is
        // checked first.
        waitFor("the article list", () -> pager.getChildCount() > 0
                && list(pager.getChildAt(0).findViewById(R.id.ptr_infolist)).getAdapter() != null);
        // The view is looked up again here because the wait's lambda only tests it and keeps
        // nothing.
        return (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.ptr_infolist);
    }

    @Test
    public void bannerLeftOutByOneAnswerComesBackWithTheNextAndOnlyTheRowsBelowItOpenArticles() {
        // A one-slot array lets the lambda below hand the list out, because a lambda cannot assign
        // a local.
        PullToRefreshListView[] ptr = new PullToRefreshListView[1];
        // The list is built while the first answer has no rolling items, so it starts without
        // banner content.
        answering("consult/loadConsultData.do", r -> TraingHomeServer.ok("rolling", List.of(),
                "data", List.of(Map.of("id", 1, "title", "企业内训如何落地", "image", ""))), () -> ptr[0] = articles());
        // A pull down (false) reloads page 1 with the normal answer, which brings the banner back
        // with ten rows.
        pull(ptr[0], false);
        waitFor("page 1 with the banner", () -> items(ptr[0]).getCount() == 10);
        // One below the header count is the last header, the banner, and clicking it must start
        // nothing.
        list(ptr[0]).performItemClick(null, list(ptr[0]).getHeaderViewsCount() - 1, 0);
        assertNull(next());
        // The header count itself is the first article row, article "1".
        list(ptr[0]).performItemClick(null, list(ptr[0]).getHeaderViewsCount(), 0);
        assertEquals("1", next().getStringExtra("infoId"));
    }

    @Test
    public void backOnATabItsListIsEmptiedUntilItsArticlesComeAgain() {
        PullToRefreshListView ptr = articles();
        // The pager is found from the list's root view because the list lives inside one of its
        // pages.
        ViewPager pager = (ViewPager) ptr.getRootView().findViewById(R.id.info_pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // ListView keeps its own item count until the adapter notifies it. Equal counts show the
        // emptying was announced, so the list does not still count rows that are gone.
        assertEquals(list(ptr).getAdapter().getCount(), list(ptr).getCount());
        waitFor("the articles again", () -> items(ptr).getCount() == 10);
    }

    @Test
    public void failedLoadSaysSoAndAFailedPullUpEndsThePullAndTheNextAsksForThatPageAgain() {
        // Here the main screen's first load throws, which must show the network toast and hide the
        // tab's loading view.
        answering("consult/loadConsultData.do", r -> { throw new IOException("down"); }, () -> {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("the failure", () -> "网络错误".equals(toast()));
            View tab = ((ViewPager) main.findViewById(R.id.info_pager)).getChildAt(0);
            assertEquals(View.GONE, tab.findViewById(R.id.infopager_loading).getVisibility());
        });
        PullToRefreshListView ptr = articles();
        answering("consult/loadConsultData.do", r -> { throw new IOException("down"); }, () -> {
            ptr.setRefreshing(false); // the spinner a pull up leaves
            pull(ptr, true);
            // A failed pull up must still end the refreshing state, or the widget would stay stuck
            // in it.
            waitFor("the pull's end", () -> !ptr.isRefreshing());
        });
        // This pull up gets the normal answer, and it must ask for page 2 again rather than the
        // page after it.
        pull(ptr, true);
        // The wait also ends on the no-more-data toast, so asking for a page past the end fails
        // the assert below instead of waiting forever.
        waitFor("page 2", () -> items(ptr).getCount() > 10 || "没有更多数据".equals(toast()));
        // 12 means page 2 added two rows to the ten of page 1.
        assertEquals(12, items(ptr).getCount());
    }

    private static ListView list(View ptr) {
        // Callers pass the plain View that findViewById returns, so the cast is done here.
        return ((PullToRefreshListView) ptr).getRefreshableView();
    }

    private static ListAdapter items(View ptr) {
        ListAdapter adapter = list(ptr).getAdapter();
        // Header and footer views sit in the wrapping adapter, so the wrapped adapter gives only
        // the article rows. It is null before any adapter is set, and the waits use that as "not
        // loaded yet".
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static Intent next() {
        // Each call takes the Intent off Robolectric's queue of started activities, so two calls
        // read two different starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String toast() {
        // This is null when no toast has been shown in the test, which one search test asserts.
        return ShadowToast.getTextOfLatestToast();
    }

    private static int background(View view) {
        // The drawable's source resource id tells the collected icon from the plain one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** As a user does: into the field (Robolectric keeps the activity's focus apart), then the text. */
    private static void type(Activity activity, int id, String text) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(id));
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fetches a page (form == null) or posts a form to the server. */
    private static String http(String url, String form) throws IOException {
        // With a form, the request becomes a POST with a UTF-8 urlencoded body. Otherwise it is a
        // plain GET. A non-2xx answer makes getInputStream throw IOException.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            // The whole body is read and decoded as UTF-8 so that Chinese text can be searched
            // with contains.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void textArticleShowsItsPageWithFontSizesAndShares() throws IOException {
        // Row 0 of the first category is article "1".
        InfoDetailActivity activity = start(InfoDetailActivity.class, fromList(0));
        WebView web = (WebView) activity.findViewById(R.id.wv_detailinfo);
        String url = shadowOf(web).getLastLoadedUrl();
        // The userId parameter is empty because no one has logged in.
        assertEquals(Urls.INFO_DETAIL_TEXT + "&id=1&userId=", url);
        // The loaded URL is fetched for real to check that the server renders that article's text.
        assertTrue(http(url, null).contains("企业内训如何落地：正文第一段。"));
        assertEquals("0 评论", text(activity, R.id.tv_comment));

        activity.findViewById(R.id.iv_detailfont).performClick();
        // tv_4 in the font panel sets a text zoom of 150.
        activity.findViewById(R.id.tv_4).performClick();
        assertEquals(150, web.getSettings().getTextZoom());

        View bar = activity.findViewById(R.id.myProgressBar);
        // After a load reaches 100, a later lower progress must show the progress bar again.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.findViewById(R.id.iv_detailshare).performClick();
        // The share button starts a chooser, and the text Intent it wraps is in EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link carries only the id and no userId, unlike the loaded URL.
        assertEquals("企业内训如何落地 " + Urls.INFO_DETAIL_TEXT + "&id=1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineTextArticleLoadsItsKeptPageAndStillChangesFontSize() {
        // With no active network, the screen takes the offline path.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The Intent is built by hand because the list cannot load without a network.
        Intent intent = new Intent().putExtra("infoId", "1").putExtra("commentnum", "0");
        InfoDetailActivity activity = start(InfoDetailActivity.class, intent);
        WebView web = (WebView) activity.findViewById(R.id.wv_detailinfo);
        assertEquals(Urls.INFO_DETAIL_TEXT + "&id=1&userId=", shadowOf(web).getLastLoadedUrl());
        // In offline mode the page is served from the WebView cache when it is there.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        // tv_1 is clicked without opening the font panel first, and it sets the smallest zoom, 70.
        activity.findViewById(R.id.tv_1).performClick();
        assertEquals(70, web.getSettings().getTextZoom());
    }

    @Test
    public void newUserLogsInFromTheDialogThenCollectsAndUncollects() {
        // The controller is kept so that the screen can be paused and resumed after the login.
        ActivityController<InfoDetailActivity> controller = Robolectric.buildActivity(InfoDetailActivity.class, fromList(3)).setup();
        InfoDetailActivity activity = controller.get();
        View collect = activity.findViewById(R.id.iv_detailcol);
        collect.performClick();
        // Item 1 of the not-logged-in dialog starts LoginActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        Store.User user = login("13800000401");
        // Pausing and resuming makes the screen pick up the user who has just logged in.
        controller.pause().resume();

        collect.performClick();
        waitFor("collected", () -> "收藏成功".equals(toast()));
        assertEquals(R.mipmap.det_collec_pre, background(collect));
        // The store keeps string ids per user id, and row 3 is article "4".
        assertTrue(SERVER.store.collections.get(user.id).contains("4"));

        // A new screen must read the collected state back from the server before the icon changes.
        InfoDetailActivity again = start(InfoDetailActivity.class, fromList(3));
        waitFor("the collected state", () -> background(again.findViewById(R.id.iv_detailcol)) == R.mipmap.det_collec_pre);
        again.findViewById(R.id.iv_detailcol).performClick();
        waitFor("uncollected", () -> "已取消收藏".equals(toast()));
        assertEquals(R.mipmap.det_collec, background(again.findViewById(R.id.iv_detailcol)));
        assertFalse(SERVER.store.collections.get(user.id).contains("4"));
    }

    @Test
    public void praiseOnTheArticlePageTogglesAndAsksAGuestToLogIn() throws IOException {
        InfoDetailActivity guest = start(InfoDetailActivity.class, fromList(0));
        WebView web = (WebView) guest.findViewById(R.id.wv_detailinfo);
        // As a guest, the page's praise link points to shouldLogin.do.
        String page = http(shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(page.contains("<a href=\"shouldLogin.do\">赞 0</a>"));
        // The client handles that URL itself, returning true, and shows the login dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Urls.BASEURL + "/interface/consult/shouldLogin.do"));
        assertEquals("你还没有登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Store.User user = login("13800000402");
        // After login, the loaded URL includes the user's id, so the page shows that user's praise
        // state.
        String url = shadowOf((WebView) start(InfoDetailActivity.class, fromList(0)).findViewById(R.id.wv_detailinfo)).getLastLoadedUrl();
        // The first post praises the article and the second takes the praise back, so the counts
        // read "已赞 1" and then "赞 0".
        for (String shown : new String[] {"已赞 1", "赞 0"}) {
            page = http(url, null);
            // what the page's praise link posts
            int at = page.indexOf("x.send('") + 8;
            http(Urls.CAIZAN, page.substring(at, page.indexOf("')", at)));
            assertTrue(http(url, null).contains("javascript:zan()\">" + shown + "</a>"));
        }
    }

    @Test
    public void commentFromTheArticleIsCountedInTheListAndShownOnTheCommentScreen() {
        login("13800000403");
        InfoDetailActivity activity = start(InfoDetailActivity.class, fromList(2));
        // The comment button opens the comment panel.
        activity.findViewById(R.id.iv_detailcom).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_detailcomment).getVisibility());
        activity.findViewById(R.id.tv_detsend).performClick();
        // Sending with nothing typed is refused with a toast, and the panel stays open.
        assertEquals("请输入内容", toast());
        type(activity, R.id.et_commentcontent, "写得好");
        activity.findViewById(R.id.tv_detsend).performClick();
        waitFor("the comment", () -> "评论成功！".equals(toast()));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_detailcomment).getVisibility());

        // Opening row 2 again from a fresh list shows a comment count of 1.
        assertEquals("1", fromList(2).getStringExtra("commentnum"));
        WebView web = (WebView) activity.findViewById(R.id.wv_detailinfo);
        // The page's "more comments" link starts InfoCommentActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Urls.BASEURL + "/interface/consult/showMoreComment.go");
        InfoCommentActivity comments = start(InfoCommentActivity.class, next());
        View ptr = comments.findViewById(R.id.ptr_infocomment);
        waitFor("the comments", () -> items(ptr) != null);
        // The new row shows the commenter's phone, the text and a praise count of 0.
        assertTrue(texts(items(ptr).getView(0, null, null)).containsAll(List.of("13800000403", "写得好", "0")));
    }

    @Test
    public void imageArticleShowsItsPagesCollectsCommentsAndShares() {
        login("13800000404");
        InfoDetailBigActivity activity = start(InfoDetailBigActivity.class, fromList(1));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.big_pager);
        waitFor("the pages", () -> pager.getAdapter() != null);
        // This article has three pictures, and each is one pager page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("培训师的十项基本功", text(activity, R.id.tv_main_title));
        // The caption is "index/total", two spaces, then the picture's text.
        waitFor("the first caption", () -> texts(pager).contains("1/3  培训师的十项基本功 图一"));

        activity.findViewById(R.id.iv_detailcol).performClick();
        waitFor("collected", () -> "收藏成功".equals(toast()));
        activity.findViewById(R.id.iv_detailcom).performClick();
        type(activity, R.id.et_commentcontent, "图不错");
        activity.findViewById(R.id.tv_detsend).performClick();
        waitFor("the comment", () -> "评论成功！".equals(toast()));

        activity.findViewById(R.id.iv_detailshare).performClick();
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image screen shares BASEURL plus "/" instead of an article link.
        assertEquals("培训师的十项基本功 " + Urls.BASEURL + "/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageArticleOutlastsEmptyAnswersAndSaysTheCommentFailed() {
        login("13800000407");
        Intent intent = fromList(1);
        // Both the article and the comment request answer with an empty body.
        answering("consult/consultInfo.do", r -> "", () -> answering("consult/comment.do", r -> "", () -> {
            // The log is cleared so that the wait below only sees this screen's request.
            ShadowLog.clear();
            InfoDetailBigActivity activity = start(InfoDetailBigActivity.class, intent);
            // The xUtils log entry for the image article shows the empty answer was handled
            // without the screen failing.
            waitFor("the answer", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.contains("多张大图资讯")));
            activity.findViewById(R.id.iv_detailcom).performClick();
            type(activity, R.id.et_commentcontent, "图不错");
            activity.findViewById(R.id.tv_detsend).performClick();
            // An empty answer to a comment is reported as a failure.
            waitFor("the comment's answer", () -> "评论失败！".equals(toast()));
        }));
    }

    private static InfoCommentActivity comments(String infoId, String commentnum) {
        // The ids go in as strings, the same as in the Intents that the list and detail screens
        // build.
        return start(InfoCommentActivity.class, new Intent().putExtra("infoId", infoId).putExtra("commentnum", commentnum));
    }

    @Test
    public void commentScreenRefusesEmptyCommentAndCountsEachPosted() {
        login("13800000405");
        InfoCommentActivity activity = comments("6", "0");
        // rl_comlistshafa is the area shown while the article has no comments.
        waitFor("the empty list", () -> activity.findViewById(R.id.rl_comlistshafa).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.bt_sendcomment).performClick();
        // This screen has its own empty-text toast, different from the one on the detail screen.
        assertEquals("请填写内容", toast());
        // Each post reloads the list. The total label follows it: one row and "评论(1)", then two
        // rows and "评论(2)".
        for (String count : new String[] {"1", "2"}) {
            type(activity, R.id.et_commentcontent, "评论" + count);
            activity.findViewById(R.id.bt_sendcomment).performClick();
            waitFor("comment " + count, () -> items(activity.findViewById(R.id.ptr_infocomment)) != null
                    && items(activity.findViewById(R.id.ptr_infocomment)).getCount() == Integer.parseInt(count));
            assertEquals("评论(" + count + ")", text(activity, R.id.tv_comnenttotal));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.rl_comlistshafa).getVisibility());
        // the list is emptied for the reload, which fails here
        ListView list = list(activity.findViewById(R.id.ptr_infocomment));
        // The reload fails with a server error code, but the total still goes up from the post's
        // own answer.
        answering("consult/loadCommentData.do", r -> TraingHomeServer.fail("1500", "x"), () -> {
            type(activity, R.id.et_commentcontent, "评论3");
            activity.findViewById(R.id.bt_sendcomment).performClick();
            waitFor("comment 3", () -> "评论(3)".equals(text(activity, R.id.tv_comnenttotal)));
        });
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void commentsPageUpAndAreTakenPraisedAndReported() throws IOException {
        Store.User user = login("13800000406");
        for (int i = 1; i <= 11; i++) {
            // Eleven comments are posted straight to the server so that they fill one page of ten
            // and one more.
            http(Urls.COMMENT, "consultId=7&userId=" + user.id + "&content=c" + i);
        }
        InfoCommentActivity activity = comments("7", "11");
        View ptr = activity.findViewById(R.id.ptr_infocomment);
        waitFor("page 1", () -> items(ptr) != null && items(ptr).getCount() == 10);
        // Row 9 is selected and layout is allowed to run, so the test can check below that the
        // position is kept.
        list(ptr).setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first pull up for page 2 fails with a network toast.
        answering("consult/loadCommentData.do", r -> { throw new IOException("down"); }, () -> {
            pull((PullToRefreshListView) ptr, true);
            waitFor("the failed page", () -> "网络错误".equals(toast()));
        });
        // The retry must fetch page 2, bringing the total to 11.
        pull((PullToRefreshListView) ptr, true);
        waitFor("page 2", () -> items(ptr).getCount() == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Adding rows must leave the view on row 9, not jump back to the top.
        assertEquals(9, list(ptr).getFirstVisiblePosition());

        // The view for row 0 is kept, and its buttons are clicked while fresh views are used to
        // read the counts.
        View row = items(ptr).getView(0, null, list(ptr));
        // The first click praises the comment and the second takes it back, so the count reads 1
        // and then 0.
        for (String count : new String[] {"1", "0"}) {
            row.findViewById(R.id.iv_comup).performClick();
            waitFor("praise " + count, () -> texts(items(ptr).getView(0, null, list(ptr))).contains(count));
        }
        // After the second click the icon is back to its unpraised drawable.
        assertEquals(R.mipmap.det_support, background(items(ptr).getView(0, null, list(ptr)).findViewById(R.id.iv_comup)));

        // A long click on the text opens a popup, and its report item starts ReportActivity.
        row.findViewById(R.id.tv_comment_descri).performLongClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_report).performClick();
        ReportActivity report = start(ReportActivity.class, next());
        // Sending before a type is chosen is refused.
        report.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择举报类型", toast());
        report.findViewById(R.id.rb_2).performClick();
        report.findViewById(R.id.tv_send).performClick();
        // A successful report shows a toast and closes the screen.
        waitFor("the report", () -> "举报成功".equals(toast()) && report.isFinishing());
    }

    @Test
    public void searchFromMainFindsArticlesByKeyAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search icon only starts SearchActivity, which is then built from that Intent.
        main.findViewById(R.id.iv_main_search).performClick();
        SearchActivity activity = start(SearchActivity.class, next());
        type(activity, R.id.et_infosearch, "培训");
        // The button reads "搜索" while the field has text, and "取消" when the field is empty.
        assertEquals("搜索", text(activity, R.id.tv_infosearch));
        activity.findViewById(R.id.tv_infosearch).performClick();
        View ptr = activity.findViewById(R.id.ptr_infosearch);
        waitFor("the results", () -> items(ptr) != null);
        // Five articles match "培训".
        assertEquals(5, items(ptr).getCount());
        assertTrue(texts(items(ptr).getView(0, null, list(ptr))).contains("培训师的十项基本功"));
        // Row 1 is drawn into the view made for row 0, and it must hide row 0's image grid.
        View reused = items(ptr).getView(1, items(ptr).getView(0, null, list(ptr)), list(ptr));
        assertEquals(View.GONE, reused.findViewById(R.id.mgv_info).getVisibility());
        // searching again, or a pull down, empties the list until the answer comes
        activity.findViewById(R.id.tv_infosearch).performClick();
        assertEquals(list(ptr).getAdapter().getCount(), list(ptr).getCount());
        waitFor("the results again", () -> items(ptr).getCount() == 5);
        // A pull down must empty the list first, the same as a new search does.
        pull((PullToRefreshListView) ptr, false);
        assertEquals(list(ptr).getAdapter().getCount(), list(ptr).getCount());
        waitFor("the results once more", () -> items(ptr).getCount() == 5);

        list(ptr).performItemClick(null, 1, 0);
        Intent open = next();
        assertEquals(InfoDetailBigActivity.class.getName(), open.getComponent().getClassName());
        // The second result opens the image screen for article "2".
        assertEquals("2", open.getStringExtra("infoId"));
    }

    @Test
    public void searchReadsAnEmptyShowTypeAndSaysNoMoreOnlyAtTheEnd() {
        // one result a page, showType "" as in the search bean's sample
        answering("consult/loadConsultData.do", r -> TraingHomeServer.ok("data", r.getInt("pageNo", 1) > 2 ? List.of()
                : List.of(Map.of("id", 1, "title", "结果" + r.get("pageNo"), "image", "", "showType", ""))), () -> {
            // The screen is started with an empty Intent because the search needs only the typed
            // key.
            SearchActivity activity = start(SearchActivity.class, new Intent());
            type(activity, R.id.et_infosearch, "结果");
            activity.findViewById(R.id.tv_infosearch).performClick();
            PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.ptr_infosearch);
            waitFor("page 1", () -> items(ptr) != null);
            pull(ptr, true);
            // With one result per page, page 2 makes two rows.
            waitFor("page 2", () -> items(ptr).getCount() == 2);
            // 1300 ms is waited with no toast, because there is no end message while pages still
            // come.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            assertNull(toast());
            pull(ptr, true);
            // Page 3 is empty, and only that answer brings the end toast.
            waitFor("the end", () -> "已无更多数据".equals(toast()));
        });
    }

    @Test
    public void emptyKeyClosesSearchAndUnknownKeyShowsNoData() {
        SearchActivity activity = start(SearchActivity.class, new Intent());
        type(activity, R.id.et_infosearch, "无此词");
        activity.findViewById(R.id.tv_infosearch).performClick();
        // A key with no match shows a toast and the no-data area.
        waitFor("no data", () -> "暂无数据".equals(toast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_nodata).getVisibility());

        // Clearing the field turns the button into "取消", which finishes the screen.
        type(activity, R.id.et_infosearch, "");
        assertEquals("取消", text(activity, R.id.tv_infosearch));
        activity.findViewById(R.id.tv_infosearch).performClick();
        assertTrue(activity.isFinishing());
    }
}
