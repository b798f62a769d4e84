/*
 * Tests MyPublishActivity, the paged list of posts by one user: one's own posts with publish,
 * praise, comment, detail, delete, paging and media, and another user's posts with read-only rows
 * and a chat button. Posts are mostly created straight on the server through CommunityTest's text
 * and send helpers, and SERVER.community is inspected to confirm praises, comments and deletions.
 * Shared checks for paging, failed pulls, video and audio come from CommunityTest and are run here
 * against this screen's list and row ids. Screens started by a click are read from the
 * application's shadow and built with Robolectric in turn.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telnoza.com.cn.peixunjia.CommunityTest.answerDialog;
import static telnoza.com.cn.peixunjia.CommunityTest.count;
import static telnoza.com.cn.peixunjia.CommunityTest.praiseNum;
import static telnoza.com.cn.peixunjia.CommunityTest.ptr;
import static telnoza.com.cn.peixunjia.CommunityTest.row;
import static telnoza.com.cn.peixunjia.CommunityTest.send;
import static telnoza.com.cn.peixunjia.CommunityTest.text;
import static telnoza.com.cn.peixunjia.CommunityTest.toast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.rong.imkit.RongIM;

import telnoza.com.cn.peixunjia.util.Utils;
import traininghome.CommunityApi;
import traininghome.Store;
import traininghome.TraingHomeServer;

/** My posts (MyPublishActivity): one's own, paged, praised, commented, opened, deleted; another user's and the chat. */
public class MyPostsTest extends AppTest {

    /**
     * Waits until the list shows exactly the given number of rows and then returns it.
     */
    private static PullToRefreshListView posts(Activity a, int shown) {
        PullToRefreshListView list = ptr(a, R.id.rl_my_publish);
        waitFor(shown + " posts", () -> count(list) == shown);
        return list;
    }

    /**
     * An empty Intent opens the logged-in user's own posts; an intent taken from another user's
     * page opens theirs.
     */
    private static MyPublishActivity open(Intent intent) {
        return Robolectric.buildActivity(MyPublishActivity.class, intent).setup().get();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent from the application's queue; each call consumes one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void postPublishedFromMyPostsShowsInTheFeedAndInMyPostsWhoseHeaderOpensTheProfile() {
        Store.User me = login("13900000751");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the 我 tab before tapping 我的发布, whose started intent is then opened here.
        main.findViewById(R.id.tv_main_me).performClick();
        main.findViewById(R.id.tv_me_publish).performClick();
        MyPublishActivity mine = open(next());
        // A user with no posts sees the no-data frame, and the title bar reads 我的发布 with a 发布
        // button.
        waitFor("the empty area", () -> mine.findViewById(R.id.fl_publish_nodata).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("我的发布", "发布"), Arrays.asList(shown(mine, R.id.tv_inc_title_main), shown(mine, R.id.tv_inc_title_right)));
        assertEquals(me.id, RongIM.getUserInfoProvider().getUserInfo(me.id).userId);

        mine.findViewById(R.id.tv_inc_title_right).performClick();
        // The 发布 button opens a popup menu; choosing text closes it and starts
        // PublishTextActivity.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.rb_popup_publish_text).performClick();
        assertFalse(menu.isShowing());
        PublishTextActivity publish = Robolectric.buildActivity(PublishTextActivity.class, next()).setup().get();
        ((EditText) publish.findViewById(R.id.et_publish_text)).setText("第一次发布");
        publish.findViewById(R.id.tv_inc_title_right).performClick();
        // The publish screen finishes only once the post has been accepted.
        waitFor("the post", publish::isFinishing);

        assertTrue(texts(row(ptr(CommunityTest.feed().get(), R.id.rl_community), 0)).contains("第一次发布"));
        PullToRefreshListView list = ptr(mine, R.id.rl_my_publish);
        // The posts screen does not change by itself, so a pull down is needed before the new post
        // appears and the no-data frame hides.
        pull(list, false);
        waitFor("my post", () -> count(list) == 1);
        assertEquals(View.GONE, mine.findViewById(R.id.fl_publish_nodata).getVisibility());
        View row = row(list, 0);
        // The server's last post is the one just made, so its createTime is what the row should
        // show, next to a 删除 button.
        assertTrue(texts(row).containsAll(Arrays.asList("第一次发布", SERVER.community.posts.get(SERVER.community.posts.size() - 1).createTime, "删除")));

        mine.findViewById(R.id.rl_header_my_publish).performClick();
        assertEquals(MyInfoDetailActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void praiseAndCommentOnMyPostAndTheDetailsPraiseComesBack() {
        Store.User me = login("13900000752");
        CommunityApi.Post post = text(me, "周末见");
        MyPublishActivity mine = open(new Intent());
        PullToRefreshListView list = posts(mine, 1);
        View row = row(list, 0);
        // Praising from the row raises its count to "1" and records the user's praise on the
        // server.
        row.findViewById(R.id.iv_item_mypublish_praise).performClick();
        toast("点赞成功");
        assertEquals(me.id, SERVER.community.praisesOf(post.id).get(0).userId);
        assertEquals("1", praiseNum(row(list, 0)));
        row.findViewById(R.id.ll_item_mypublish_comment).performClick();
        answerDialog("补充一句");
        toast("评论成功");
        assertEquals("补充一句", SERVER.community.commentsOf(post.id).get(0).content);
        ShadowLog.clear();
        // The server answers "0" with 该动态已删除; the log line shows the answer arrived, and no toast
        // is shown for it.
        answering("community/comment.do", r -> TraingHomeServer.fail("0", "该动态已删除"), () -> {
            row.findViewById(R.id.ll_item_mypublish_comment).performClick();
            answerDialog("再补一句");
            waitFor("the refusal", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.startsWith("社区评论请求成功")));
        });
        assertNull(ShadowToast.getTextOfLatestToast());

        // ListView position 1 is the first post, after one header row; the detail is started for a
        // result.
        list.getRefreshableView().performItemClick(null, 1, 0);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        // The delete button is shown because the post belongs to the viewer.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_community_detail_header_del).getVisibility());
        detail.findViewById(R.id.ll_community_detail_praise).performClick();
        toast("取消赞成功");
        detail.onBackPressed();
        // Passing the detail's result back to the list updates the row's praise count to "0"
        // without a reload.
        shadowOf(mine).receiveResult(detail.getIntent(), 1, shadowOf(detail).getResultIntent());
        assertEquals("0", praiseNum(row(list, 0)));
        assertTrue(SERVER.community.praisesOf(post.id).isEmpty());
    }

    @Test
    public void deletedPostLeavesMyPostsAndTheServer() {
        Store.User me = login("13900000753");
        text(me, "旧的");
        CommunityApi.Post gone = text(me, "要删的");
        PullToRefreshListView list = posts(open(new Intent()), 2);
        // Row 0 is 要删的, the later of the two posts, and the dialog's positive button confirms the
        // delete.
        row(list, 0).findViewById(R.id.tv_item_mypublish_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("删除成功");
        assertNull(SERVER.community.post(gone.id));
        assertEquals(1, count(list));
        assertTrue(texts(row(list, 0)).contains("旧的"));
    }

    @Test
    public void pullUpAppendsMyNextPageOnlyAndPullDownReloadsPageOne() {
        Store.User me = login("13900000754");
        // 11 own posts plus one by another user: the first page shows 10, and the other user's
        // post never appears in this list.
        for (int i = 1; i <= 11; i++) {
            text(me, "第" + i + "条");
        }
        text(CommunityTest.user("13900000757", "Eve"), "别人的");
        PullToRefreshListView list = posts(open(new Intent()), 10);
        CommunityTest.pagesOfEleven(list);
        CommunityTest.failedPullsEndAndKeepThePage(list, "auser/myComm.do");
    }

    @Test
    public void myVideoStopsWhenItsRowIsReusedAndMyAudioReplaysOnAReleasedPlayer() throws Exception {
        Store.User me = login("13900000758");
        // An audio post with a length of 7 and a type "4" post; the newer, at row 0, is the one
        // the video check plays.
        send("release.do", "userId", me.id, "type", "3", "audioLong", "7", "File", CommunityTest.file("talk.mp3"));
        send("release.do", "userId", me.id, "type", "4", "content", "片");
        MyPublishActivity mine = open(new Intent());
        PullToRefreshListView list = posts(mine, 2);
        CommunityTest.playedVideoStopsWhenItsRowIsReused(list, row(list, 0), 1);
        View audio = row(list, 1);
        // Registers the local audio file with ShadowMediaPlayer as 7000 ms long, so the player can
        // prepare it during the replay check.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.tempFilePath(mine) + "/audio/talk.mp3"), new ShadowMediaPlayer.MediaInfo(7000, 0));
        CommunityTest.replayReleasesTheFirstPlayer(audio.findViewById(R.id.rl_item_mypublish_audio), audio.findViewById(R.id.iv_item_mypublish_voice));
    }

    @Test
    public void anotherUsersPageShowsOnlyTheirPostsUnderTheirNameAndOpensTheChatWithThem() {
        Store.User dan = CommunityTest.user("13900000756", "Dan");
        dan.icon = SERVER.store.url("/seed/blue.png");
        CommunityApi.Post his = text(dan, "丹的动态");
        Store.User me = login("13900000755");
        text(me, "我的动态");
        DetailInfoFocusActivity page = Robolectric.buildActivity(DetailInfoFocusActivity.class,
                new Intent().putExtra("cuserId", dan.id)).setup().get();
        // Waits for Dan's name before tapping his posts entry, which opens MyPublishActivity for
        // him.
        waitFor("Dan's page", () -> texts(page.getWindow().getDecorView()).contains("Dan"));
        page.findViewById(R.id.rl_focus_publish).performClick();
        MyPublishActivity theirs = open(next());
        PullToRefreshListView list = posts(theirs, 1);
        // Another user's list hides the profile header, and the title bar reads his name and 发消息
        // instead of 发布.
        assertEquals(View.GONE, theirs.findViewById(R.id.rl_header_my_publish).getVisibility());
        assertEquals(Arrays.asList("Dan", "发消息"), Arrays.asList(shown(theirs, R.id.tv_inc_title_main), shown(theirs, R.id.tv_inc_title_right)));
        View row = row(list, 0);
        // The row shows his name, the post's time and text, and a praise count of "0", with no
        // delete button.
        assertTrue(texts(row).containsAll(Arrays.asList("Dan", his.createTime, "丹的动态", "0")));
        assertEquals(View.GONE, row.findViewById(R.id.tv_item_mypublish_delete).getVisibility());
        // the round cut of Dan's 64x48 picture (an unread one stands as 100x100 here)
        waitFor("Dan's picture", () -> row.findViewById(R.id.iv_item_mypublish_header).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) row.findViewById(R.id.iv_item_mypublish_header).getBackground()).getBitmap().getWidth() == 48);

        theirs.findViewById(R.id.tv_inc_title_right).performClick();
        // The chat intent resolves to ConversationActivity, and its URI carries Dan's name as
        // title and his id as targetId.
        Intent chat = next();
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(chat, 0).activityInfo.name);
        Uri uri = chat.getData();
        assertEquals(Arrays.asList("Dan", dan.id), Arrays.asList(uri.getQueryParameter("title"), uri.getQueryParameter("targetId")));

        // The detail opened from his row shows his name and no delete button.
        list.getRefreshableView().performItemClick(null, 1, 0);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class,
                shadowOf(theirs).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Dan", shown(detail, R.id.tv_community_detail_name));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_community_detail_header_del).getVisibility());
    }
}
