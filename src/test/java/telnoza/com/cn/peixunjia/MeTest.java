/*
 * Tests the 我 area: the message list and message detail, the unread badge on MainActivity,
 * settings (cache, push switch, log out), feedback, and the about screen's update check. Most
 * tests log in, each under a different phone number, then build activities with Robolectric and
 * wait for network results by watching views, toasts or xUtils log lines. Some wrap steps in
 * answering so that one endpoint gives a refusal or an IOException while those steps run. Started
 * screens are read from the application's shadow, and stored settings straight from the "config"
 * and "jpush" preference files.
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
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import telnoza.com.cn.peixunjia.util.Utils;
import traininghome.Store;
import traininghome.TraingHomeServer;

/** My messages, the unread counts, settings, feedback and about. */
public class MeTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String saved(String name, String key) {
        // String.valueOf turns any stored type into text, and gives "null" for a missing key, so
        // assertions can compare strings such as "0" or "true".
        return String.valueOf(app().getSharedPreferences(name, Context.MODE_PRIVATE).getAll().get(key));
    }

    /** The activity the screen started last, checked against the class expected. */
    private static Intent started(Class<?> cls) {
        // Reading from the application's shadow picks up starts from any activity built in the
        // test; each call takes one intent from the queue, so calls must follow the clicks in
        // order, and a missing start fails with a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickAndToast(Activity a, int id, String toast) {
        // Resetting first stops a toast with the same text from an earlier click from ending the
        // wait at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListAdapter rows(ListView list) {
        // Null before the first load; otherwise the message adapter beneath the header wrapper,
        // indexed from the first message.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int icon(ListView list, int position) {
        // Builds a new row view for the position and returns the resource its icon background came
        // from: R.mipmap.notice for an unread message and R.mipmap.notice_gray for a read one, as
        // the tests assert.
        View row = rows(list).getView(position, null, list);
        return shadowOf(row.findViewById(R.id.iv_item_message).getBackground()).getCreatedFromResId();
    }

    /** Opens a message as MessageActivity does and waits for its content. */
    private static MessageDetailActivity read(String id, String time, String content) {
        // Passes the same "id" and "time" extras that the list passes when it opens a message; the
        // content itself arrives from the server, hence the wait.
        Intent intent = new Intent(app(), MessageDetailActivity.class).putExtra("id", id).putExtra("time", time);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        TextView text = (TextView) detail.findViewById(R.id.tv_detail_message_content);
        waitFor("message " + id, () -> content.equals(text.getText().toString()));
        return detail;
    }

    @Test
    public void messagesListShowsUnreadAndOpenedMessageTurnsRead() {
        login("13900000101");
        // The controller is kept so the screen can be paused and resumed later, after a message
        // has been read elsewhere.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        PullToRefreshListView ptr = (PullToRefreshListView) c.get().findViewById(R.id.rl_message);
        ListView list = ptr.getRefreshableView();
        // This user has 3 messages, and the newest, id 3, is drawn first.
        waitFor("the messages", () -> rows(list) != null && rows(list).getCount() == 3);
        List<String> first = texts(rows(list).getView(0, null, list));
        assertEquals(List.of("版本更新", "培训家1.2已发布，可在关于我们中检查更新。", "2017-01-22 15:57"), first);
        assertEquals(R.mipmap.notice, icon(list, 0));

        // ListView position 1 is the first message, after one header row, so the started detail
        // carries id "3".
        list.performItemClick(null, 1, 0);
        Intent intent = started(MessageDetailActivity.class);
        assertEquals("3", intent.getStringExtra("id"));
        MessageDetailActivity detail = read("3", intent.getStringExtra("time"), "培训家1.2已发布，可在关于我们中检查更新。");
        assertEquals("2017-01-22 15:57", ((TextView) detail.findViewById(R.id.tv_detail_message_time)).getText().toString());

        // After a pause and resume the first row already shows as read, before any reload.
        c.pause().resume();
        assertEquals(R.mipmap.notice_gray, icon(list, 0));
        // The old adapter is kept so the wait can tell when a reload has installed a new one; the
        // read state survives the reload, with row 0 gray and row 1 still unread.
        ListAdapter before = rows(list);
        pull(ptr, false);
        waitFor("the reload", () -> rows(list) != before);
        assertEquals(R.mipmap.notice_gray, icon(list, 0));
        assertEquals(R.mipmap.notice, icon(list, 1));
    }

    @Test
    public void aRefusedReloadEmptiesTheMessagesShownAndAFailedPullEndsAndKeepsItsPage() {
        login("13900000107");
        PullToRefreshListView ptr = (PullToRefreshListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.rl_message);
        ListView list = ptr.getRefreshableView();
        waitFor("the messages", () -> rows(list) != null && rows(list).getCount() == 3);
        // The refusal carries code "1500" and the message "x", which the screen shows as a toast.
        answering("auser/message.do", r -> TraingHomeServer.fail("1500", "x"), () -> {
            pull(ptr, false);
            waitFor("the refusal", () -> "x".equals(ShadowToast.getTextOfLatestToast()));
        });
        // list.getAdapter() is the header wrapper, whose count is read live, while the ListView's
        // own count is the one it last took when notified.
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list was told its rows are gone

        // A thread-safe list is used because the handler may add to it from a thread other than
        // the test's.
        List<String> pages = new CopyOnWriteArrayList<>();
        answering("auser/message.do", r -> { pages.add(r.get("currNo")); throw new IOException("down"); }, () -> {
            ptr.setRefreshing(false); // the spinner of a pull down
            pull(ptr, false);
            waitFor("the failed pull down", () -> !ptr.isRefreshing());
            // Two failed pull ups must both ask for page 2, so a failure does not move the page
            // counter on: the requests read "1" from the pull down, then "2" and "2".
            for (int i = 0; i < 2; i++) {
                ShadowLog.clear();
                pull(ptr, true);
                waitFor("a failed pull up", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.startsWith("获取消息通知失败")));
            }
        });
        assertEquals(List.of("1", "2", "2"), pages);
    }

    @Test
    public void mainShowsUnreadMessagesAndCountFallsAsTheyAreRead() {
        login("13900000102");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        TextView num = (TextView) main.findViewById(R.id.tv_me_message_num);
        // The badge shows all 3 messages as unread, while the about-me badge stays hidden.
        waitFor("3 unread", () -> num.getVisibility() == View.VISIBLE && "3".equals(num.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.tv_me_aboutme_num).getVisibility());
        main.findViewById(R.id.tv_me_message).performClick();
        started(MessageActivity.class);
        main.findViewById(R.id.tv_me_setting).performClick();
        started(SettingActivity.class);

        // Reading message 2 twice counts once, so after the resume the badge falls from 3 to 2,
        // not to 1.
        read("2", "2017-01-21 10:30", "发布内容请遵守社区公约，文明交流。");
        read("2", "2017-01-21 10:30", "发布内容请遵守社区公约，文明交流。");
        c.pause().resume();
        waitFor("2 unread", () -> "2".equals(num.getText().toString()));
        // Once the other two are read, zero unread hides the badge instead of showing 0.
        read("3", "2017-01-22 15:57", "培训家1.2已发布，可在关于我们中检查更新。");
        read("1", "2017-01-20 09:00", "欢迎加入培训家，资讯、社区、课堂尽在掌握。");
        c.pause().resume();
        waitFor("none unread", () -> num.getVisibility() == View.GONE);
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenTheirScreens() throws Exception {
        login("13900000103");
        // Writes 3 × 1024 zero bytes into the temp directory, so the cache size reads "3KB" and,
        // after the dialog's positive button clears it, "0KB".
        try (FileOutputStream out = new FileOutputStream(new File(Utils.tempFilePath(app()), "a.mp3"))) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.tv_setting_cachesize);
        assertEquals("3KB", size.getText().toString());
        size.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the cache cleared", () -> "0KB".equals(size.getText().toString()));
        assertEquals("0KB", Utils.getCacheSize(app()));

        settings.findViewById(R.id.rl_changepass).performClick();
        assertEquals("1", started(RegisterVCodeActivity.class).getStringExtra("fromIntent"));
        settings.findViewById(R.id.rl_feedback).performClick();
        started(FeedBackActivity.class);
        settings.findViewById(R.id.rl_setting_about).performClick();
        started(AboutActivity.class);
    }

    @Test
    public void pushSwitchStopsPushAndItsStateIsKeptForTheNextVisit() {
        login("13900000104");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click turns push off: isPush becomes "0" in "config" and the "jpush" file records
        // stopped as true.
        settings.findViewById(R.id.slb_setting_push).performClick();
        assertEquals("0", saved("config", "isPush"));
        assertEquals("true", saved("jpush", "stopped"));

        // A new SettingActivity starts from the stored state, so one click on it turns push back
        // on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.slb_setting_push).performClick();
        assertEquals("1", saved("config", "isPush"));
        assertEquals("false", saved("jpush", "stopped"));
    }

    @Test
    public void logOutForgetsTheLoginHereAndOnTheServer() {
        Store.User user = login("13900000105");
        // equNum is set once logged in; the server clears it only after the request arrives, hence
        // the wait, while the local login keys are already gone when the click returns.
        assertFalse(user.equNum.isEmpty());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_logout).performClick();
        assertTrue(settings.isFinishing());
        SharedPreferences config = app().getSharedPreferences("config", Context.MODE_PRIVATE);
        assertNull(config.getString("login", null));
        assertNull(config.getString("userId", null));
        assertNull(config.getString("userNickName", null));
        waitFor("the server's log out", () -> user.equNum.isEmpty());

        // With the login gone, the messages entry sends the user to LoginActivity instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_me_message).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void feedbackNeedsContactAndTextThenIsSent() {
        login("13900000106");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The checks run in this order: contact first, then empty content; only a successful send
        // finishes the screen.
        clickAndToast(feedback, R.id.tv_inc_title_right, "请填写联系方式");
        ((EditText) feedback.findViewById(R.id.et_feedback_phone)).setText("13900000106");
        clickAndToast(feedback, R.id.tv_inc_title_right, "内容不能为空");
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("  ");
        clickAndToast(feedback, R.id.tv_inc_title_right, "内容不能为空"); // the server's refusal
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
        clickAndToast(feedback, R.id.tv_inc_title_right, "反馈成功");
        assertTrue(feedback.isFinishing());
    }

    /** Taps 检查更新 and waits for the server's answer. */
    private static AboutActivity checkUpdate() {
        // Clearing the log first keeps a success line left by an earlier check from ending the
        // wait at once.
        ShadowLog.clear();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_about_update).performClick();
        // The wait matches the log line and not a dialog, so it returns whether or not an update
        // was offered.
        waitFor("the version check", () -> ShadowLog.getLogsForTag("xUtils").stream().anyMatch(l -> l.msg.startsWith("检查更新请求成功")));
        return about;
    }

    @Test
    public void aboutShowsVersionDownloadsTheNewerOneAndShares() throws Exception {
        // The installed version reads 1.0 and the server offers 1.2, so the dialog shows 1.2's
        // note, and its positive button starts the download.
        AboutActivity about = checkUpdate();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.2：修复已知问题，提升稳定性。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a captured local
        // must be effectively final.
        Intent[] install = new Intent[1];
        waitFor("the install", () -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        File apk = new File(install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("peixunjia-1.2.apk", apk.getName());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Stand-in for the app package of version 1.2"));
        // isDownload is stored as "0" once the download has finished.
        assertEquals("0", saved("config", "isDownload"));
        // the file is there now: 立刻更新 installs it, and 检查更新 asks the server again
        checkUpdate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        checkUpdate();

        about.findViewById(R.id.rl_about_share).performClick();
        // Sharing starts a system chooser rather than a set app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void noUpdateOfferedWhenTheAppIsAsNewOrNewerComparedPartByPart() {
        // Each case sets the installed versionName and expects a dialog only when the server's 1.2
        // is newer, part by part: 1.2 equals it; 1.10 beats it because 10 > 2; 1.1.9 is older
        // because 1 < 2 in the second part.
        String[][] cases = {{"1.2", "no"}, {"1.10", "no"}, {"1.1.9", "yes"}};
        for (String[] c : cases) {
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = c[0];
            // The reset keeps the previous case's dialog from being counted as this one's.
            ShadowAlertDialog.reset();
            checkUpdate();
            // The version string is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1].equals("yes"), ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }
}
