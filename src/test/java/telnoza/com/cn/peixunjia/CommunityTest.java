/*
 * Drives the app's community screens (the feed in MainActivity, the post detail and the praise
 * list) under Robolectric against the in-process test server SERVER, seeding posts, comments and
 * praises by posting forms the way the app's screens do. Before each test, freshCommunity empties
 * the server's posts, comments and praises and makes sure Bob and Carol exist, so each test starts
 * from an empty feed. Package-level static helpers build requests (send, file, text), open and
 * read the feed (feed, ptr, items, count, row, laidOut) and drive dialogs and toasts, and
 * FollowsTest reuses several of them. Shared scenarios such as playedVideoStopsWhenItsRowIsReused
 * and replayReleasesTheFirstPlayer run the same checks on both the feed and the detail screen.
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
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import telnoza.com.cn.peixunjia.pager.HackyViewPager;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.util.Utils;
import traininghome.CommunityApi;
import traininghome.Store;
import traininghome.TraingHomeServer;

public class CommunityTest extends AppTest {
    /**
     * Two fixture users looked up again or created before each test, with their nicknames reset so
     * assertions can match "Bob" and "Carol".
     */
    private Store.User bob, carol;

    @Before
    public void freshCommunity() {
        // The clears hold the same monitor, SERVER.store, that user() holds while it looks up and
        // adds users.
        synchronized (SERVER.store) {
            SERVER.community.posts.clear();
            SERVER.community.comments.clear();
            SERVER.community.praises.clear();
        }
        // Users are not cleared, only found again by phone, so ids carry over between tests while
        // nicknames are set afresh.
        bob = user("13900000501", "Bob");
        carol = user("13900000502", "Carol");
    }

    /**
     * Returns the existing user for the phone or adds one with the shared PASSWORD, then
     * overwrites the nickname; two calls with one phone give the same user, so tests can reuse
     * phone numbers without adding duplicates.
     */
    static Store.User user(String phone, String nickName) {
        synchronized (SERVER.store) {
            Store.User u = SERVER.store.userByPhone(phone);
            u = u != null ? u : SERVER.store.addUser(phone, PASSWORD);
            u.nickName = nickName;
            return u;
        }
    }

    /** Posts a form to community/path as the app's screens do (a File value goes as a file part). */
    static String send(String path, Object... fields) {
        // fields alternates name and value, so its length must be even: an odd length throws
        // ArrayIndexOutOfBoundsException on fields[i + 1], and a value that is neither File nor
        // String fails the String cast. For example, "userId", id, "type", "1" gives two body
        // parameters.
        RequestParams params = new RequestParams();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof File) {
                params.addBodyParameter((String) fields[i], (File) fields[i + 1]);
            } else {
                params.addBodyParameter((String) fields[i], (String) fields[i + 1]);
            }
        }
        // A one-element array lets the anonymous callback store its result where the method can
        // read it; null means no answer yet.
        String[] answer = new String[1];
        // The URL is Urls.BASEURL plus /interface/community/ plus path, so "release.do" posts to
        // .../interface/community/release.do.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Urls.BASEURL + "/interface/community/" + path, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        answer[0] = info.result;
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A failure stores its message instead, so the return value alone doesn't
                        // tell a reply from a failure; a null msg leaves the wait condition false.
                        answer[0] = msg;
                    }
                });
        // path doubles as the description handed to waitFor.
        waitFor(path, () -> answer[0] != null);
        return answer[0];
    }

    static File file(String name) throws Exception {
        // Each call copies the bundled files/blue.png resource into the app cache under the given
        // name, so every image, audio or video upload carries the same bytes; an existing file of
        // that name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = Store.class.getResourceAsStream("files/blue.png")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    static CommunityApi.Post text(Store.User u, String content) {
        // Type "1" with content only is the plain text post, which the feed shows with no image
        // grid and no audio bar.
        send("release.do", "userId", u.id, "type", "1", "content", content);
        // Returns the last element of posts, so it relies on the new post being appended last;
        // with an empty list this throws IndexOutOfBoundsException.
        return SERVER.community.posts.get(SERVER.community.posts.size() - 1);
    }

    static ActivityController<MainActivity> feed() {
        // setup() takes the activity through create, start and resume; the click on the community
        // tab then starts the feed's load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tv_main_community).performClick();
        // The null check keeps the condition from throwing before the loading layout can be found;
        // the wait ends once that layout is GONE.
        waitFor("the feed", () -> controller.get().findViewById(R.id.ll_community_loading) != null
                && controller.get().findViewById(R.id.ll_community_loading).getVisibility() == View.GONE);
        return controller;
    }

    static PullToRefreshListView ptr(Activity activity, int id) {
        return (PullToRefreshListView) activity.findViewById(id);
    }

    static ListAdapter items(PullToRefreshListView ptr) {
        // The cast assumes the ListView's adapter is a HeaderViewListAdapter; returning the
        // wrapped adapter makes indices count data rows, not the header. A list with no adapter
        // yet gives null.
        ListAdapter a = ptr.getRefreshableView().getAdapter();
        return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    static int count(PullToRefreshListView ptr) {
        // 0 for a list with no adapter, so waits on count start from 0 instead of throwing.
        return items(ptr) == null ? 0 : items(ptr).getCount();
    }

    /** Row i as a laid out view (its inner lists filled). */
    static View row(PullToRefreshListView ptr, int i) {
        // Binds a fresh row (no convertView) and lays it out, so the GridView and ListView nested
        // in the row get measured and build their children.
        return laidOut(items(ptr).getView(i, null, ptr.getRefreshableView()));
    }

    /** The view measured 480 wide and laid out. */
    static View laidOut(View v) {
        // Exactly 480 wide with an unspecified height, so the row takes its natural height, which
        // layout then uses.
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        return v;
    }

    static String praiseNum(View row) {
        return ((TextView) row.findViewById(R.id.tv_item_mypublish_praisenum)).getText().toString();
    }

    /** Types the text into the latest comment dialog and confirms it. */
    static void answerDialog(String text) {
        // Acts on whichever AlertDialog was shown last, so it must be called right after the tap
        // that opens the comment dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void toast(String text) {
        // Resetting after the match keeps an old toast from satisfying a later call with the same
        // text, as when 评论发表成功 is expected twice in a row.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Plays the video of the row, then binds the row to the list's other post at i: the video stops. */
    static void playedVideoStopsWhenItsRowIsReused(PullToRefreshListView list, View row, int i) {
        // A click on the video frame starts playback: the VideoView becomes visible and the cover
        // image goes GONE.
        row.findViewById(R.id.rl_vv_item_mypublish).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.vv_item_mypublish).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_vv_item_mypublish).getVisibility());
        // Rebinding passes the same view as convertView for another position, as list recycling
        // does; the assertion then needs the video it held to be stopped.
        items(list).getView(i, row, list.getRefreshableView());
        assertFalse(((VideoView) row.findViewById(R.id.vv_item_mypublish)).isPlaying());
    }

    /** Plays the audio behind the button, stops it and plays it again: the first player is released. */
    static void replayReleasesTheFirstPlayer(View button, View voice) {
        // Every MediaPlayer the shadow creates from here on is collected, so the replay's player
        // can be told from the first.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Three taps: play, stop, play again; the voice view's background is an AnimationDrawable
        // only while audio plays.
        button.performClick();
        waitFor("the audio playing", () -> voice.getBackground() instanceof AnimationDrawable);
        button.performClick();
        waitFor("the audio stopped", () -> !(voice.getBackground() instanceof AnimationDrawable));
        button.performClick();
        // The replay must have created exactly a second player.
        waitFor("the audio again", () -> players.size() == 2 && voice.getBackground() instanceof AnimationDrawable);
        // END is the state a MediaPlayer reaches after release(), so the first player must have
        // been released, not merely stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** A list showing page one of two: a pull down and a pull up the server fails both end, and the next pull up brings page 2. */
    static void failedPullsEndAndKeepThePage(PullToRefreshListView list, String path) {
        // Row count of page one, so page 2 is detected as any growth.
        int shown = count(list);
        // While answering routes path to a handler that throws, a pull down (false) and then a
        // pull up (true) are tried, and each must end its refreshing state.
        answering(path, r -> { throw new java.io.IOException("down"); }, () -> {
            for (boolean up : new boolean[] {false, true}) {
                // setRefreshing(false) marks the widget refreshing without scrolling, so the wait
                // below proves the app's failure path clears it.
                list.setRefreshing(false);
                pull(list, up);
                waitFor("the failed pull ended", () -> !list.isRefreshing());
            }
        });
        // After both failures, the next pull up must still bring more rows than page one showed.
        pull(list, true);
        waitFor("page 2", () -> count(list) > shown);
    }

    @Test
    public void communityTabShowsTextImageAudioAndVideoPosts() throws Exception {
        login("13900000503");
        // Type 2 sends img0 and img1 file parts; type 3 sends audioLong 7 and a File part; type 4
        // sends empty content, a File and a videoImgFile cover.
        send("release.do", "userId", bob.id, "type", "2", "content", "两张图", "img0", file("a.png"), "img1", file("b.png"));
        send("release.do", "userId", bob.id, "type", "3", "audioLong", "7", "File", file("talk.mp3"));
        send("release.do", "userId", bob.id, "type", "4", "content", "", "File", file("clip.mp4"), "videoImgFile", file("clip.jpg"));
        // Carol's post is created last, so with newest first it is row 0, the video row 1, the
        // audio row 2 and the image post row 3.
        text(carol, "早上好");
        MainActivity activity = feed().get();
        assertEquals("社区", ((TextView) activity.findViewById(R.id.tv_main_title)).getText().toString());
        PullToRefreshListView list = ptr(activity, R.id.rl_community);
        assertEquals(4, count(list));

        View textRow = row(list, 0);
        assertTrue(texts(textRow).containsAll(Arrays.asList("Carol", "早上好", "0", "评论")));
        assertEquals(View.GONE, textRow.findViewById(R.id.gv_item_mypublish).getVisibility());
        assertEquals(View.GONE, textRow.findViewById(R.id.rl_item_mypublish_audio).getVisibility());

        View video = row(list, 1);
        // the two authors have no picture: each row gets the default one
        waitFor("the default faces", () -> textRow.findViewById(R.id.iv_item_mypublish_header).getBackground() != null
                && video.findViewById(R.id.iv_item_mypublish_header).getBackground() != null);
        // Position 0 is Carol's text post, so rebinding the video row to it must stop the video.
        playedVideoStopsWhenItsRowIsReused(list, video, 0);

        View audio = row(list, 2);
        // audioLong 7 shows as 7''.
        assertTrue(texts(audio).contains("7''"));
        // The app is expected to keep the audio at its temp path under audio/ with the uploaded
        // file name; a 7000 ms MediaInfo is registered with the shadow player for that path.
        String mp3 = Utils.tempFilePath(activity) + "/audio/talk.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(7000, 0));
        replayReleasesTheFirstPlayer(audio.findViewById(R.id.rl_item_mypublish_audio), audio.findViewById(R.id.iv_item_mypublish_voice));
        // The file being there afterwards shows the audio was downloaded to that path.
        assertTrue(new File(mp3).exists());

        // The image post is the oldest, row 3; its grid has one cell per uploaded image, 2.
        assertEquals(2, ((GridView) row(list, 3).findViewById(R.id.gv_item_mypublish)).getAdapter().getCount());
    }

    @Test
    public void tappedImageOfAPostOpensThePagerAtThatImage() throws Exception {
        login("13900000503");
        send("release.do", "userId", bob.id, "type", "2", "content", "两张图", "img0", file("a.png"), "img1", file("b.png"));
        MainActivity activity = feed().get();
        ((GridView) row(ptr(activity, R.id.rl_community), 0).findViewById(R.id.gv_item_mypublish)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The pager gets the post's url split into images, so joining them with commas must give
        // url back.
        assertEquals(SERVER.community.posts.get(0).url, String.join(",", intent.getStringArrayExtra("images")));

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        HackyViewPager viewPager = (HackyViewPager) pager.findViewById(R.id.pager_image);
        assertEquals(2, viewPager.getAdapter().getCount());
        // The pager opens on the tapped index, 1.
        assertEquals(1, viewPager.getCurrentItem());
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloadsPageOne() {
        login("13900000503");
        // Eleven posts make a first page of 10 and a second page of 1.
        for (int i = 1; i <= 11; i++) {
            text(bob, "第" + i + "条");
        }
        PullToRefreshListView list = ptr(feed().get(), R.id.rl_community);
        assertEquals(10, count(list));
        pagesOfEleven(list);
        failedPullsEndAndKeepThePage(list, "community/queryList.do");
    }

    @Test
    public void loadMoreKeepsTheFeedWhereItWasAndAnErrorAnswerEmptiesIt() {
        login("13900000503");
        for (int i = 1; i <= 11; i++) {
            text(bob, "第" + i + "条");
        }
        MainActivity activity = feed().get();
        PullToRefreshListView list = ptr(activity, R.id.rl_community);
        ListView rows = list.getRefreshableView();
        // Scrolls so the first visible row is past 0; idleFor lets the main looper lay out the
        // selection before it is read.
        rows.setSelection(8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int first = rows.getFirstVisiblePosition();
        assertTrue(first > 0);
        pull(list, true);
        waitFor("page 2", () -> count(list) == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Appending page 2 must leave the list where it was, not jump back to the top.
        assertEquals(first, rows.getFirstVisiblePosition());

        // An error answer with code 1500 to a pull down shows the no-data frame and drops the old
        // rows.
        answering("community/queryList.do", r -> TraingHomeServer.fail("1500", "x"), () -> {
            pull(list, false);
            waitFor("no data", () -> activity.findViewById(R.id.fl_community_nodata).getVisibility() == View.VISIBLE);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No text starting with 第 means none of the eleven posts is left.
        assertFalse(texts(list).stream().anyMatch(t -> t.startsWith("第")));
    }

    /** A list showing the first 10 of 11 posts "第1条".."第11条", newest first: pull up, up, down. */
    static void pagesOfEleven(PullToRefreshListView list) {
        // Newest first: row 0 is 第11条, and once page 2 arrives its single row, index 10, is 第1条.
        assertTrue(texts(row(list, 0)).contains("第11条"));
        pull(list, true);
        waitFor("page 2", () -> count(list) == 11);
        assertTrue(texts(row(list, 10)).contains("第1条"));
        // A third page is empty, so the app toasts 没有更多数据 and keeps all 11 rows.
        pull(list, true);
        toast("没有更多数据");
        assertEquals(11, count(list));
        // A pull down reloads page one only, back to 10 rows.
        pull(list, false);
        waitFor("page 1 again", () -> count(list) == 10);
    }

    @Test
    public void emptyFeedShowsNoDataFrameAndOfflinePullsShowTheCachedPage() {
        login("13900000503");
        MainActivity activity = feed().get();
        // With no posts, the no-data frame is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_community_nodata).getVisibility());

        text(bob, "第一条");
        PullToRefreshListView list = ptr(activity, R.id.rl_community);
        pull(list, false);
        waitFor("the post", () -> count(list) == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_community_nodata).getVisibility());

        text(bob, "第二条");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the app offline; both pulls toast 网络未连接 and keep the page
        // from the last load, so 第二条 doesn't appear.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(list, false);
        toast("网络未连接");
        assertEquals(1, count(list));
        assertTrue(texts(row(list, 0)).contains("第一条"));
        pull(list, true);
        toast("网络未连接");
        assertEquals(1, count(list));
    }

    @Test
    public void praiseAndCommentInTheFeedToggleAndNestReplies() {
        Store.User me = login("13900000503");
        // Carol's older post gets Bob's comment, so the feed has a second row with a comment list
        // of its own.
        send("comment.do", "userId", bob.id, "communityId", text(carol, "更早的").id, "content", "嗯", "cuserId", "", "pId", "");
        CommunityApi.Post post = text(bob, "你好");
        send("comment.do", "userId", carol.id, "communityId", post.id, "content", "好呀", "cuserId", "", "pId", "");
        PullToRefreshListView list = ptr(feed().get(), R.id.rl_community);

        View row = row(list, 0);
        // The praise control toggles: the first tap adds the viewer's praise and the count 1, the
        // second removes it.
        row.findViewById(R.id.ll_item_mypublish_praise).performClick();
        toast("点赞成功");
        // A freshly bound row is read because the count comes from the adapter's data.
        assertEquals("1", praiseNum(row(list, 0)));
        assertEquals(me.id, SERVER.community.praisesOf(post.id).get(0).userId);
        row.findViewById(R.id.ll_item_mypublish_praise).performClick();
        toast("取消赞成功");
        assertEquals(0, SERVER.community.praisesOf(post.id).size());

        row.findViewById(R.id.tv_item_mypublish_comment).performClick();
        answerDialog("我也来");
        toast("评论发表成功");
        // Row 1 is bound in between; the reply that follows still goes through row 0's comment
        // list, and the asserts below need it to land on Bob's post under Carol's comment.
        row(list, 1);
        ((ListView) row.findViewById(R.id.lv_item_mypublish_comment)).performItemClick(null, 0, 0);
        answerDialog("同意");
        toast("评论发表成功");
        // The viewer's own comment shows as 我 : text and a reply as 我 回复 Carol : text.
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("Carol : 好呀", "我 : 我也来", "我 回复 Carol : 同意")));
        List<CommunityApi.Comment> comments = SERVER.community.commentsOf(post.id);
        assertEquals(3, comments.size());
        // The reply's pId is Carol's comment id and its cuserId Carol's id.
        assertEquals(comments.get(0).id, comments.get(2).pId);
        assertEquals(carol.id, comments.get(2).cuserId);
    }

    @Test
    public void guestsCommentInTheFeedIsRefusedAndLeavesTheRowAsItWas() {
        CommunityApi.Post post = text(bob, "你好");
        PullToRefreshListView list = ptr(feed().get(), R.id.rl_community);
        List<String> before = texts(row(list, 0));
        // Cleared first so a log line from an earlier request can't end the wait.
        ShadowLog.clear();
        row(list, 0).findViewById(R.id.tv_item_mypublish_comment).performClick();
        answerDialog("路过");
        waitFor("the answer", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.startsWith("社区评论请求成功")));
        assertEquals(before, texts(row(list, 0)));
        assertTrue(SERVER.community.commentsOf(post.id).isEmpty());
    }

    /** Taps the first post of the feed and starts the detail screen the feed asked for. */
    private static CommunityDetailActivity openFirst(MainActivity main) {
        // Position 1 skips the list's header row and taps the first post; the feed starts the
        // detail for a result.
        ptr(main, R.id.rl_community).getRefreshableView().performItemClick(null, 1, 0);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().get();
    }

    @Test
    public void detailShowsCommentsWithRepliesTakesBothAndHandsPraiseBackToTheFeed() {
        login("13900000503");
        CommunityApi.Post post = text(bob, "周末培训");
        send("comment.do", "userId", carol.id, "communityId", post.id, "content", "报名", "cuserId", "", "pId", "");
        // The first comment's id becomes the pId of Bob's reply to Carol.
        String top = SERVER.community.comments.get(0).id;
        send("comment.do", "userId", bob.id, "communityId", post.id, "content", "好的", "cuserId", carol.id, "pId", top);
        ActivityController<MainActivity> main = feed();
        CommunityDetailActivity detail = openFirst(main.get());
        PullToRefreshListView list = ptr(detail, R.id.rlv_activity_community_detail);
        waitFor("the comments", () -> count(list) == 1);
        // One top-level comment with its reply nested inside; in the detail, 回复 has two spaces on
        // each side, unlike the feed.
        assertTrue(texts(list).containsAll(Arrays.asList("周末培训", "Carol", "报名", "Bob  回复  Carol : 好的")));
        // The viewer isn't the poster, so the delete button is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_community_detail_header_del).getVisibility());

        // findViewById returns the first row's reply button, so the new reply gets top as its pId.
        list.getRefreshableView().findViewById(R.id.iv_item_commdetail_comment).performClick();
        answerDialog("我也去");
        toast("评论发表成功");
        // The viewer is shown by phone number.
        waitFor("the reply shown", () -> texts(list).contains("13900000503  回复  Carol : 我也去"));
        assertEquals(top, SERVER.community.comments.get(2).pId);
        // The bottom comment button adds a top-level comment, making two rows.
        detail.findViewById(R.id.ll_community_detail_comment).performClick();
        answerDialog("几点开始");
        waitFor("the new comment", () -> count(list) == 2);

        detail.findViewById(R.id.ll_community_detail_praise).performClick();
        toast("点赞成功");
        detail.onBackPressed();
        // The result is delivered to the feed by hand with result code 1, and the feed row must
        // then show the praise count 1.
        shadowOf(main.get()).receiveResult(detail.getIntent(), 1, shadowOf(detail).getResultIntent());
        assertEquals("1", praiseNum(row(ptr(main.get(), R.id.rl_community), 0)));
    }

    @Test
    public void detailShowsEachCommentsOwnRepliesAndReleasesTheAudioItReplays() throws Exception {
        login("13900000503");
        send("release.do", "userId", bob.id, "type", "3", "audioLong", "7", "File", file("talk.mp3"));
        String post = SERVER.community.posts.get(0).id;
        // Two rounds: Carol asks and Bob answers her, then Bob asks and Carol answers; each answer
        // replies to the comment just added, the last one in comments.
        for (Store.User[] pair : new Store.User[][] {{carol, bob}, {bob, carol}}) {
            send("comment.do", "userId", pair[0].id, "communityId", post, "content", "问", "cuserId", "", "pId", "");
            send("comment.do", "userId", pair[1].id, "communityId", post, "content", "答" + pair[0].nickName,
                    "cuserId", pair[0].id, "pId", SERVER.community.comments.get(SERVER.community.comments.size() - 1).id);
        }
        CommunityDetailActivity detail = openFirst(feed().get());
        PullToRefreshListView list = ptr(detail, R.id.rlv_activity_community_detail);
        waitFor("the comments", () -> count(list) == 2);
        // Row 0 (Carol's question with Bob's answer) is bound before row 1 but laid out only after
        // it, so each row must keep its own replies.
        View first = items(list).getView(0, null, list.getRefreshableView());
        assertTrue(texts(row(list, 1)).contains("Carol  回复  Bob : 答Bob"));
        assertTrue(texts(laidOut(first)).contains("Bob  回复  Carol : 答Carol"));

        String mp3 = Utils.tempFilePath(detail) + "/audio/talk.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(7000, 0));
        replayReleasesTheFirstPlayer(detail.findViewById(R.id.rl_community_detail_audio), detail.findViewById(R.id.iv_community_detail_voice));
    }

    /** What a pull down of the detail's list (which takes a plain OnRefreshListener) starts. */
    private static void refresh(PullToRefreshListView ptr) throws Exception {
        // The private mOnRefreshListener of PullToRefreshBase is read and called directly after
        // setRefreshing(false) marks the widget refreshing.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        field.setAccessible(true);
        ptr.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener) field.get(ptr)).onRefresh(ptr);
    }

    @Test
    public void detailsPullEndsWhenItFailsAndOfflineShowsNoOtherPostsComments() throws Exception {
        login("13900000503");
        CommunityApi.Post first = text(bob, "甲");
        send("comment.do", "userId", carol.id, "communityId", first.id, "content", "甲的评论", "cuserId", "", "pId", "");
        MainActivity main = feed().get();
        // The first post's comments are loaded first, so the offline check below can show they are
        // not reused for another post.
        PullToRefreshListView seen = ptr(openFirst(main), R.id.rlv_activity_community_detail);
        waitFor("the first post's comments", () -> count(seen) == 1);
        // Carol's post is newer, so after the refresh it is first and openFirst opens it.
        text(carol, "乙");
        pull(ptr(main, R.id.rl_community), false);
        waitFor("the second post", () -> count(ptr(main, R.id.rl_community)) == 2);

        // route returns the handler it replaces, which the finally block puts back so later tests
        // get working comment lists.
        TraingHomeServer.Handler own = SERVER.route("community/commentList.do", r -> { throw new java.io.IOException("down"); });
        try {
            CommunityDetailActivity second = openFirst(main);
            PullToRefreshListView list = ptr(second, R.id.rlv_activity_community_detail);
            refresh(list);
            waitFor("the failed pull ended", () -> !list.isRefreshing());
            // Offline, the refresh must end at once and leave the list empty.
            shadowOf((ConnectivityManager) second.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            refresh(list);
            assertFalse(list.isRefreshing());
            assertEquals(0, count(list)); // not the first post's comment
        } finally {
            SERVER.route("community/commentList.do", own);
        }
    }

    @Test
    public void detailShowsThePraisersFacesAndOpensTheirList() {
        login("13900000503");
        CommunityApi.Post post = text(bob, "周末培训");
        // zambia.do with type "0" adds Carol's praise before the detail opens.
        send("zambia.do", "userId", carol.id, "communityId", post.id, "type", "0");
        CommunityDetailActivity detail = openFirst(feed().get());
        waitFor("the praisers' faces", () -> detail.findViewById(R.id.ll_community_detail_gv).getVisibility() == View.VISIBLE);
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_community_detail_comment)).getAdapter().getCount());

        // The arrow starts PraiseListActivity, which must list Carol.
        detail.findViewById(R.id.iv_community_detail_commentdetail).performClick();
        PraiseListActivity praisers = Robolectric.buildActivity(PraiseListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = ptr(praisers, R.id.rl_praise_list);
        waitFor("the praise list", () -> count(list) == 1);
        assertTrue(texts(list).contains("Carol"));
    }

    @Test
    public void deletingOwnPostRemovesItFromTheFeedAndTheServer() {
        Store.User me = login("13900000503");
        text(bob, "别人的");
        CommunityApi.Post mine = text(me, "我的");
        ActivityController<MainActivity> main = feed();
        PullToRefreshListView list = ptr(main.get(), R.id.rl_community);
        CommunityDetailActivity detail = openFirst(main.get());
        // The viewer's own post, so the delete button is shown; confirming deletes it and finishes
        // the detail.
        detail.findViewById(R.id.tv_community_detail_header_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("删除成功");
        assertTrue(detail.isFinishing());
        assertNull(SERVER.community.post(mine.id));

        // Pausing and resuming the main screen must drop the deleted post, leaving only Bob's.
        main.pause().resume();
        assertEquals(1, count(list));
        assertTrue(texts(row(list, 0)).contains("别人的"));
    }
}
