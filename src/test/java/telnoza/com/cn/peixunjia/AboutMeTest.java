/*
 * Tests the screen that lists what others left on my posts, running the real activities under
 * Robolectric against the test server. postWithResponses fills the server through send calls, and
 * aboutMe opens the screen and waits for rows, because answers arrive on other threads. The server
 * outlives each test, so each test logs in with its own phone number and derives its other users'
 * phones from a prefix of its own. The tests cover the rows and their text, replying from a row,
 * opening a post and a deleted post, failed or offline pulls, reuse of a row view, and the unseen
 * count on the main screen.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telnoza.com.cn.peixunjia.CommunityTest.answerDialog;
import static telnoza.com.cn.peixunjia.CommunityTest.count;
import static telnoza.com.cn.peixunjia.CommunityTest.items;
import static telnoza.com.cn.peixunjia.CommunityTest.row;
import static telnoza.com.cn.peixunjia.CommunityTest.send;
import static telnoza.com.cn.peixunjia.CommunityTest.text;
import static telnoza.com.cn.peixunjia.CommunityTest.toast;
import static telnoza.com.cn.peixunjia.CommunityTest.user;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import telnoza.com.cn.peixunjia.bean.CommunityBean;
import traininghome.CommunityApi;
import traininghome.Store;

/** 与我相关: the praise and comments others left on my posts, a reply from there, opening the post, the count. */
public class AboutMeTest extends AppTest {

    /** My post with Bob's praise, Carol's comment, and Bob's comment with my reply to it. */
    private static CommunityApi.Post postWithResponses(Store.User me, String phone) {
        // The other users' phones are the prefix plus "1" and "2"; the reply and count tests find
        // the second user again by that prefix with "2" appended.
        Store.User bob = user(phone + "1", "Bob");
        Store.User carol = user(phone + "2", "Carol");
        CommunityApi.Post post = text(me, "周末培训");
        send("zambia.do", "userId", bob.id, "communityId", post.id, "type", "0");
        send("comment.do", "userId", carol.id, "communityId", post.id, "content", "报名");
        send("comment.do", "userId", bob.id, "communityId", post.id, "content", "几点");
        // The newest comment is the one just sent; its id goes in as pId so that my reply is
        // attached to it.
        String bobs = SERVER.community.comments.get(SERVER.community.comments.size() - 1).id;
        // cuserId and pId make this a reply to that comment rather than a new comment on the post.
        send("comment.do", "userId", me.id, "communityId", post.id, "content", "九点", "cuserId", bob.id, "pId", bobs);
        return post;
    }

    private static AboutMeActivity aboutMe() {
        AboutMeActivity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        // setup alone does not fill the list, so this waits until the server's rows have been
        // shown.
        waitFor("about me", () -> count((PullToRefreshListView) activity.findViewById(R.id.rl_about_me)) > 0);
        return activity;
    }

    @Test
    public void aboutMeFromMainListsThePraiseCommentsAndRepliesOthersLeft() {
        postWithResponses(login("13900000901"), "1390000091");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_me_aboutme).performClick();
        // Only the started intent is checked; the screen itself is built separately by aboutMe.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), intent.getComponent().getClassName());

        PullToRefreshListView list = (PullToRefreshListView) aboutMe().findViewById(R.id.rl_about_me);
        // Three rows, not four: my own reply appears inside the row of the comment it answers. The
        // rows come in the reverse of the order the responses were sent.
        assertEquals(3, count(list));
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("Bob:  几点", "周末培训", "我 回复 Bob :  九点")));
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("Carol  评论了你的发布", "周末培训", "Carol : 报名")));
        View praise = row(list, 2);
        assertTrue(texts(praise).containsAll(Arrays.asList("Bob  赞了你的评论", "周末培训")));
        // One person praised the post, so the praise grid holds one entry.
        assertEquals(1, ((GridView) praise.findViewById(R.id.gv_item_about_me)).getAdapter().getCount());
    }

    @Test
    public void replyFromAboutMeAnswersTheCommenterOnThePost() {
        Store.User me = login("13900000902");
        CommunityApi.Post post = postWithResponses(me, "1390000092");
        // Row 1 is the comment that had no reply.
        View carolsRow = row((PullToRefreshListView) aboutMe().findViewById(R.id.rl_about_me), 1);
        carolsRow.findViewById(R.id.tv_item_about_me_reply).performClick();
        answerDialog("欢迎");
        toast("与我相关评论发表成功");
        List<CommunityApi.Comment> comments = SERVER.community.commentsOf(post.id);
        CommunityApi.Comment reply = comments.get(comments.size() - 1);
        // The reply goes to the author of that row's comment, the prefix-plus-"2" user, and not to
        // the post's owner.
        assertEquals(Arrays.asList(me.id, SERVER.store.userByPhone("13900000922").id, "欢迎"),
                Arrays.asList(reply.userId, reply.cuserId, reply.content));
    }

    @Test
    public void tappedEntryOpensItsPostInTheDetail() throws Exception {
        CommunityApi.Post post = postWithResponses(login("13900000903"), "1390000093");
        AboutMeActivity activity = aboutMe();
        ((PullToRefreshListView) activity.findViewById(R.id.rl_about_me)).getRefreshableView().performItemClick(null, 2, 0);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] open = new Intent[1];
        waitFor("the post", () -> (open[0] = shadowOf(activity).peekNextStartedActivity()) != null
                && open[0].getComponent().getClassName().equals(CommunityDetailActivity.class.getName()));
        // The post travels to the detail screen as a Serializable extra under "data".
        assertEquals(post.id, ((CommunityBean.CommunityInfo) open[0].getSerializableExtra("data")).id);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, open[0]).setup().get();
        waitFor("the post's text", () -> texts(detail.findViewById(R.id.rlv_activity_community_detail)).contains("周末培训"));

        // the post deleted since, its entry opens nothing (after the list's 500 ms guard against double taps)
        send("delete.do", "id", post.id);
        // Clears earlier starts and logs so the checks below see only the second click.
        shadowOf(activity).clearNextStartedActivities();
        ShadowLog.clear();
        Thread.sleep(500);
        ((PullToRefreshListView) activity.findViewById(R.id.rl_about_me)).getRefreshableView().performItemClick(null, 2, 0);
        // A deleted post starts nothing, so the log line of the single-post query is what marks
        // that the answer has been handled.
        waitFor("the answer", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.startsWith("与我相关查询单条动态成功")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullsEndWhenTheServerFailsOrNothingIsCachedOfflineAndKeepThePage() {
        Store.User me = login("13900000905");
        Store.User bob = user("139000009051", "Bob");
        CommunityApi.Post post = text(me, "周末培训");
        // Eleven comments is one more than a full page of ten.
        for (int i = 1; i <= 11; i++) {
            send("comment.do", "userId", bob.id, "communityId", post.id, "content", "第" + i + "条");
        }
        ShadowLog.clear();
        AboutMeActivity[] activity = new AboutMeActivity[1];
        // The first load fails, and answering puts the server's own handler back afterwards.
        answering("auser/aboutMe.do", r -> { throw new java.io.IOException("down"); }, () -> {
            activity[0] = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
            waitFor("the failure", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.startsWith("与我相关请求失败")));
        });
        PullToRefreshListView list = (PullToRefreshListView) activity[0].findViewById(R.id.rl_about_me);
        ConnectivityManager cm = (ConnectivityManager) activity[0].getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, a pull must end its refreshing state without loading anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.setRefreshing(false);
        pull(list, false);
        assertFalse(list.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, a pull down loads the first page of ten rows.
        pull(list, false);
        waitFor("page 1", () -> count(list) == 10);
        CommunityTest.failedPullsEndAndKeepThePage(list, "auser/aboutMe.do");
    }

    @Test
    public void reusedRowOfACommentWithoutRepliesHidesTheRepliesShownBefore() {
        login("13900000906");
        // One entry template with single-quoted JSON: the first use has one reply in commList, the
        // second has none.
        String entry = "{'type':'2','FromNickName':'%s','content':'问','newContent':'周末培训','commList':[%s]}";
        String answer = "{'errorCode':'1200','data':[" + String.format(entry, "Bob", "{'userId':'0','cUserName':'Bob','content':'答'}")
                + "," + String.format(entry, "Carol", "") + "]}";
        answering("auser/aboutMe.do", r -> answer, () -> {
            PullToRefreshListView list = (PullToRefreshListView) aboutMe().findViewById(R.id.rl_about_me);
            View reused = row(list, 0);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.lv_item_about_me_comment).getVisibility());
            // Row 0's view is reused for entry 1, so the reply list that entry 0 showed has to be
            // hidden again.
            items(list).getView(1, reused, list.getRefreshableView());
            assertEquals(View.GONE, reused.findViewById(R.id.lv_item_about_me_comment).getVisibility());
        });
    }

    @Test
    public void aboutMeCountShowsWhatOthersLeftUnseenAndFallsOnceShown() {
        Store.User me = login("13900000904");
        CommunityApi.Post post = postWithResponses(me, "1390000094");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TextView num = (TextView) c.get().findViewById(R.id.tv_me_aboutme_num);
        // Three unseen: one praise and two comments, with my own reply not counted.
        waitFor("3 unseen", () -> num.getVisibility() == View.VISIBLE && "3".equals(num.getText().toString()));

        aboutMe();
        // Pausing and resuming makes the main screen read the count again after the list has been
        // shown.
        c.pause().resume();
        waitFor("none unseen", () -> num.getVisibility() == View.GONE);
        // A new praise counts, but my own comment does not, so the count becomes 1.
        send("zambia.do", "userId", SERVER.store.userByPhone("13900000942").id, "communityId", post.id, "type", "0");
        send("comment.do", "userId", me.id, "communityId", post.id, "content", "我自己的");
        c.pause().resume();
        waitFor("1 unseen", () -> "1".equals(num.getText().toString()) && num.getVisibility() == View.VISIBLE);
    }
}
