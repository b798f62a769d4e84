/*
 * Checks following other users from their page, listing, sorting and searching one's follows, and
 * the private chat opened from a followed user's page or from an image message, all under
 * Robolectric against the test server. A user's page is DetailInfoFocusActivity started with a
 * cuserId extra; page() waits until its focus button has text, and followed() taps that button
 * once and waits for it to read 发送消息, which is how tests seed follows. Users, posts and the feed
 * come from CommunityTest's static helpers.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import telnoza.com.cn.peixunjia.bean.SortModel_Hs;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.SideBar_Hs;
import traininghome.Store;

/** Follows and the private chat. */
public class FollowsTest extends AppTest {

    /** A chat intent as DetailInfoFocusActivity and MyPublishActivity start it for 发送消息. */
    private static Intent chatIntent() {
        Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("title", "张三")
                .appendQueryParameter("targetId", "1001").build();
        return new Intent("android.intent.action.VIEW", uri);
    }

    @Test
    public void anImageMessageTappedInTheChatOpensTheImagePager() {
        // MyApplication hands RongIM the listener; the chat calls it on a tap.
        Message message = new Message(new ImageMessage(null, Uri.parse(SERVER.baseUrl() + "/a.png")));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent()).setup().get();
        assertTrue(RongIM.getConversationBehaviorListener().onMessageClick(chat, null, message)); // handled: no second viewer
        Intent pager = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets the tapped image's address as its only image.
        assertArrayEquals(new String[]{SERVER.baseUrl() + "/a.png"}, pager.getStringArrayExtra("images"));
    }

    /** Opens the user's page (as the feed does) and waits for it to show them. */
    private static DetailInfoFocusActivity page(Store.User u) {
        // Only cuserId is given; the focus button has no text until the user's info arrives.
        DetailInfoFocusActivity page = Robolectric.buildActivity(DetailInfoFocusActivity.class,
                new Intent().putExtra("cuserId", u.id)).setup().get();
        waitFor("the page", () -> focus(page).length() > 0);
        return page;
    }

    private static String focus(Activity page) {
        return ((Button) page.findViewById(R.id.bt_focus)).getText().toString();
    }

    /**
     * The logged-in user follows u from u's page; the follow is done once the button reads 发送消息.
     */
    private static Store.User followed(String phone, String nickName) {
        Store.User u = CommunityTest.user(phone, nickName);
        DetailInfoFocusActivity page = page(u);
        page.findViewById(R.id.bt_focus).performClick();
        waitFor("the follow", () -> focus(page).equals("发送消息"));
        return u;
    }

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static void search(Activity search, String key) {
        // Focus goes on the search field before the text is set and the search button is tapped.
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_focussearch));
        ((EditText) search.findViewById(R.id.et_focussearch)).setText(key);
        search.findViewById(R.id.tv_focussearch).performClick();
    }

    @Test
    public void aPostersPageFromTheFeedFollowsThemAndUnfollowsAfterTheConfirm() {
        Store.User dan = CommunityTest.user("13900000801", "Dan");
        login("13900000802");
        CommunityTest.text(dan, "周末培训");
        MainActivity main = CommunityTest.feed().get();
        // Tapping the poster's face in feed row 0 starts their page.
        CommunityTest.row(CommunityTest.ptr(main, R.id.rl_community), 0).findViewById(R.id.iv_item_mypublish_header).performClick();
        DetailInfoFocusActivity page = Robolectric.buildActivity(DetailInfoFocusActivity.class, started(main)).setup().get();
        // +关注 means not followed yet, and the unfollow icon is GONE.
        waitFor("the page", () -> focus(page).equals("+关注"));
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("Dan", "周末培训")));
        assertEquals(View.GONE, page.findViewById(R.id.iv_canclefocus).getVisibility());
        page.findViewById(R.id.bt_focus).performClick();
        waitFor("the follow", () -> focus(page).equals("发送消息"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_canclefocus).getVisibility());

        // A fresh page for Dan opens already followed.
        DetailInfoFocusActivity again = page(dan);
        assertEquals("发送消息", focus(again));
        again.findViewById(R.id.iv_canclefocus).performClick();
        // Cancelling the confirm keeps the follow, as yet another fresh page shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("发送消息", focus(page(dan)));
        again.findViewById(R.id.iv_canclefocus).performClick();
        // Confirming unfollows and finishes the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the unfollow", again::isFinishing);
        assertEquals("+关注", focus(page(dan)));
    }

    @Test
    public void aPageWhoseFetchOrRefetchFailedIgnoresTheTapsThatNeedItsData() {
        login("13900000820");
        Store.User ivy = CommunityTest.user("13900000821", "Ivy");
        DetailInfoFocusActivity page = page(ivy);
        // While every myFouceInfo.do request throws, a new page fails its fetch and the earlier
        // page fails the refetch after its follow; each toasts 网络错误.
        answering("auser/myFouceInfo.do", r -> { throw new IOException("down"); }, () -> {
            DetailInfoFocusActivity failed = Robolectric.buildActivity(DetailInfoFocusActivity.class,
                    new Intent().putExtra("cuserId", ivy.id)).setup().get();
            CommunityTest.toast("网络错误");
            page.findViewById(R.id.bt_focus).performClick(); // follows; the refetch fails
            CommunityTest.toast("网络错误");
            // Starts recorded so far are cleared, so started(a) sees only what the taps below
            // start, which must be nothing.
            shadowOf(page.getApplication()).clearNextStartedActivities();
            for (Activity a : new Activity[]{failed, page}) {
                a.findViewById(R.id.rl_focus_publish).performClick();
                a.findViewById(R.id.bt_focus).performClick();
                assertNull(started(a));
            }
        });
    }

    @Test
    public void aVoiceThatCannotBePlayedStopsItsAnimation() throws Exception {
        Store.User jo = CommunityTest.user("13900000822", "Jo");
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "jo.mp3");
        // Three bytes that aren't audio; the shadow player is also told to throw IOException for
        // the page's local copy.
        Files.write(mp3.toPath(), new byte[]{1, 2, 3});
        CommunityTest.send("release.do", "userId", jo.id, "type", "3", "audioLong", "3", "File", mp3);
        DetailInfoFocusActivity page = page(jo);
        ShadowMediaPlayer.addException(DataSource.toDataSource(Utils.tempFilePath(page) + "/jo.mp3"), new IOException("unreadable"));
        page.findViewById(R.id.rl_voicemyfocus).performClick();
        View voice = page.findViewById(R.id.iv_voicemyfocus);
        waitFor("the stopped animation", () -> !(voice.getBackground() instanceof AnimationDrawable));
    }

    @Test
    public void aReplayedVoiceReleasesTheFirstPlayer() throws Exception {
        Store.User kim = CommunityTest.user("13900000823", "Kim");
        CommunityTest.send("release.do", "userId", kim.id, "type", "3", "audioLong", "3", "File", CommunityTest.file("kim.mp3"));
        DetailInfoFocusActivity page = page(kim);
        File mp3 = new File(Utils.tempFilePath(page), "kim.mp3");
        // The copy at the page's temp path stands for an earlier download; a 3000 ms MediaInfo is
        // registered for it.
        Files.copy(CommunityTest.file("kim.mp3").toPath(), mp3.toPath(), StandardCopyOption.REPLACE_EXISTING); // downloaded before
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CommunityTest.replayReleasesTheFirstPlayer(page.findViewById(R.id.rl_voicemyfocus), page.findViewById(R.id.iv_voicemyfocus));
    }

    @Test
    public void followingWithoutALoginLeadsToTheLogin() {
        DetailInfoFocusActivity page = page(CommunityTest.user("13900000803", "Eve"));
        // Nobody logs in, so tapping follow starts LoginActivity.
        page.findViewById(R.id.bt_focus).performClick();
        assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());
    }

    @Test
    public void myFollowsFromMeListThemSearchAndOpenTheirPages() {
        login("13900000804");
        Store.User fay = followed("13900000805", "Fay");
        Store.User gus = followed("13900000806", "Gus");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_me).performClick();
        main.findViewById(R.id.tv_me_focus).performClick();
        MyFocusActivity mine = Robolectric.buildActivity(MyFocusActivity.class, started(main)).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_myfocus)).getRefreshableView();
        waitFor("my follows", () -> texts(list).containsAll(Arrays.asList("Fay", "Gus")));
        list.performItemClick(null, 2, 2); // Gus: the list's header row comes first
        assertEquals(gus.id, started(mine).getStringExtra("cuserId"));

        // The search screen is started from the follows list and finds follows by part of the
        // nickname.
        mine.findViewById(R.id.ly_foucssearch).performClick();
        FocusSearchActivity search = Robolectric.buildActivity(FocusSearchActivity.class, started(mine)).setup().get();
        ListView found = search.findViewById(R.id.lv_foucssearch);
        search(search, "Gu");
        waitFor("the search", () -> texts(found).equals(Arrays.asList("Gus")));
        search(search, "Fa");
        waitFor("the second search", () -> texts(found).equals(Arrays.asList("Fay")));
        found.performItemClick(null, 0, 0);
        assertEquals(fay.id, started(search).getStringExtra("cuserId"));
    }

    @Test
    public void followsSortByPinyinWithLatinNamesAmongThemAndTheLetterIndexJumpsToItsSection() {
        login("13900000807");
        // Chinese, capitalised and lower-case Latin names and a digit start, followed with phones
        // 13900000810 to 13900000815.
        String[] names = {"赵六", "Lucy", "张三", "bob", "李四", "9号"};
        for (int i = 0; i < names.length; i++) {
            followed("1390000081" + i, names[i]);
        }
        MyFocusActivity mine = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_myfocus)).getRefreshableView();
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor("my follows", () -> rows.getCount() == names.length);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            order.add(((SortModel_Hs) rows.getItem(i)).name + " " + texts(row.findViewById(R.id.catalog)));
        }
        // A row shows its letter only when it starts a section, so Lucy and 赵六 show []; bob sorts
        // under B despite lower case, and 9号 goes under #, last.
        assertEquals(Arrays.asList("bob [B]", "李四 [L]", "Lucy []", "张三 [Z]", "赵六 []", "9号 [#]"), order);

        SideBar_Hs bar = mine.findViewById(R.id.sidrbar);
        float z = bar.getHeight() * 25.5f / 27; // Z, the 26th of A-Z and #
        // A height of 27 slots (A to Z, then #) puts y at 25.5/27 in the middle of slot 25, which
        // is Z.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, z, 0));
        // The list jumps to 张三, the first of section Z, and the overlay letter shows Z.
        assertEquals("张三", ((SortModel_Hs) list.getSelectedItem()).name);
        assertEquals("Z", ((TextView) mine.findViewById(R.id.dialog)).getText().toString());
    }

    @Test
    public void aFollowWithAnEmptyNicknameIsListedUnderHash() {
        login("13900000830");
        followed("13900000831", "").name = ""; // the server then sends nickName ""
        followed("13900000832", "Kim");
        MyFocusActivity mine = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_myfocus)).getRefreshableView();
        // Only the section letters and Kim are shown: the empty nickname sorts under #, after K.
        waitFor("my follows", () -> texts(list).equals(Arrays.asList("K", "Kim", "#")));
    }

    @Test
    public void sendMessageOnAFollowedUsersPageOpensThePrivateChatWithThem() {
        login("13900000808");
        Store.User hal = followed("13900000809", "Hal");
        DetailInfoFocusActivity page = page(hal);
        assertEquals(hal.id, RongIM.getUserInfoProvider().getUserInfo(hal.id).userId); // asked before 发送消息
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the wait below sees only the chat start.
        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.bt_focus).performClick();
        waitFor("the chat", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The chat URI carries the nickname as title and the user id as targetId.
        assertEquals(Uri.parse("rong://telnoza.com.cn.peixunjia/conversation/private?title=Hal&targetId=" + hal.id), chat.getData());
        // Resolving the intent must reach ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertEquals("Hal", RongIM.getUserInfoProvider().getUserInfo(hal.id).name);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("Hal", ((TextView) conversation.findViewById(R.id.tv_main_title)).getText().toString());
        // The back button finishes the chat.
        conversation.findViewById(R.id.iv_back).performClick();
        assertTrue(conversation.isFinishing());
    }
}
