/*
 * Robolectric tests of the profile screens: opening the profile from the main screen, editing
 * school, sex and job years through dialogs and a wheel, and replacing the header image from the
 * gallery or the camera through a crop step. Each test logs in through the inherited login helper,
 * drives the activities by clicking views, and polls toasts or view state with waitFor because the
 * server's answers arrive after the click returns. Results are checked three ways: on the screen,
 * on the Store.User that login returns, and on a fresh activity built after logging in again.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.wheel.WheelView;

import traininghome.Store;

/**
 * Inherits login, waitFor and SERVER from AppTest; every test below starts with login so the
 * screens have a user.
 */
public class ProfileTest extends AppTest {

    /** The device's media scanner, which a camera intent with a file:// output asks for the file's uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining provider methods do nothing; onCreate returns true so the provider counts
         * as started, and PublishTest.Album overrides query to serve images.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs the full create-start-resume lifecycle with no intent, as the edit screen needs no
     * extras here.
     */
    private static EditeMyInfoDetailActivity edit() {
        return Robolectric.buildActivity(EditeMyInfoDetailActivity.class).setup().get();
    }

    /** Clicks the row, waits for the server's answer. */
    private static void saved(Activity a, int row, Runnable answer) {
        // Clearing first means a "修改成功" left over from an earlier save cannot satisfy the wait
        // below.
        ShadowToast.reset();
        a.findViewById(row).performClick();
        // Runs after the click because the click is what opens the dialog that answer works on.
        answer.run();
        waitFor("the update", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent nextForResult(Activity a, String action) {
        // Robolectric removes the intent from its queue, so successive calls see successive
        // starts; with none started this throws a NullPointerException.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void meInfoOpensProfileWithSavedLoginAndDefaultHeader() {
        login("13700000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_me).performClick();
        main.findViewById(R.id.tv_me_info).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyInfoDetailActivity.class.getName(), intent.getComponent().getClassName());

        MyInfoDetailActivity info = Robolectric.buildActivity(MyInfoDetailActivity.class, intent).setup().get();
        assertEquals("我的资料", text(info, R.id.tv_main_title));
        assertEquals("13700000001", text(info, R.id.tv_myinfo_username));
        // No sex was ever set for this user, so "男" is the screen's default.
        assertEquals("男", text(info, R.id.tv_myinfo_sex));
        // The header background is polled rather than asserted right after setup.
        waitFor("the default header", () -> info.findViewById(R.id.ll_myinfo_head).getBackground() != null);
        info.findViewById(R.id.tv_edite).performClick();
        assertEquals(EditeMyInfoDetailActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedFieldsAreStoredAndShownAgain() {
        Store.User user = login("13700000002");
        // The profile is built before editing and kept as a controller, so the pause and resume
        // below show whether it rereads the saved values.
        ActivityController<MyInfoDetailActivity> info = Robolectric.buildActivity(MyInfoDetailActivity.class).setup();
        EditeMyInfoDetailActivity edit = edit();
        saved(edit, R.id.rl_school, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("师范大学");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        assertEquals("师范大学", text(edit, R.id.tv_myinfo_school));
        // Item 1 of the sex dialog is the one that shows "女" and stores 1 in user.sex.
        saved(edit, R.id.rl_sex, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1));
        assertEquals("女", text(edit, R.id.tv_myinfo_sex));
        assertEquals("师范大学", user.school);
        assertEquals(1, user.sex);

        info.pause().resume();
        assertEquals("师范大学", text(info.get(), R.id.tv_myinfo_school));
        assertEquals("女", text(info.get(), R.id.tv_myinfo_sex));
        // Logging in again and building a new activity shows the values outlive this activity.
        login("13700000002");
        MyInfoDetailActivity again = Robolectric.buildActivity(MyInfoDetailActivity.class).setup().get();
        assertEquals("师范大学", text(again, R.id.tv_myinfo_school));
        assertEquals("女", text(again, R.id.tv_myinfo_sex));
    }

    @Test
    public void jobyearWheelHandsBackTheItemTurnedTo() {
        Store.User user = login("13700000003");
        EditeMyInfoDetailActivity edit = edit();
        edit.findViewById(R.id.rl_jobyear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wv_jobyear);
        assertEquals(0, wheel.getCurrentItem());

        // drag the wheel up by two items (it shows five), slowly so that it does not fling
        waitFor("the wheel laid out", () -> wheel.getHeight() > 0);
        // The wheel shows five rows, so one step is a fifth of its height; at 500 px a step is
        // 100, the finger goes down at y 300 and rises at y 100, a 200 px drag that moves two
        // items, from 0 to 2.
        int step = wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 3 * step, 0));
        // The move and the up come 1 s and 2 s after the down, a speed too low to start a fling
        // that would carry the wheel past item 2.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, step, 0));
        assertEquals(2, wheel.getCurrentItem());
        dialog.findViewById(R.id.btn_jobyear_sure).performClick();
        // Item 2 of the wheel reads "3年".
        assertEquals("3年", text(edit, R.id.tv_myinfo_jobyear));
        waitFor("the update", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3年", user.jobYear);
        login("13700000003");
        assertEquals("3年", text(Robolectric.buildActivity(MyInfoDetailActivity.class).setup().get(), R.id.tv_myinfo_jobyear));
    }

    @Test
    public void headerFromGalleryOrCameraIsCroppedUploadedAndDownloadedAgain() throws Exception {
        // Registers MediaScanner under the media store's authority so the camera branch can ask it
        // for a file's uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Store.User user = login("13700000004");
        EditeMyInfoDetailActivity edit = edit();
        edit.findViewById(R.id.rl_head).performClick();
        // Item 1 of the header dialog picks from the gallery; item 0 below uses the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = nextForResult(edit, Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, nextForResult(edit, "com.android.camera.action.CROP").getData());

        edit.findViewById(R.id.rl_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = nextForResult(edit, MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera is answered with no data, so the picture has to be written to the
        // EXTRA_OUTPUT file before the result arrives.
        Utils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo.getPath());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextForResult(edit, "com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(photo), crop.getData());
        // Reset before the crop result so only the upload's toast can end the wait below.
        ShadowToast.reset();
        Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The icon is passed as the message so a failure shows the url actually stored.
        assertTrue(user.icon, user.icon.startsWith(SERVER.baseUrl() + "/upload/"));

        // a new login elsewhere: no cached header, so the profile downloads the uploaded one
        File cached = new File(Utils.tempFilePath(edit) + "/userHeader.png");
        // Asserting the delete also proves the upload left the header cached at this path.
        assertTrue(cached.delete());
        login("13700000004");
        MyInfoDetailActivity info = Robolectric.buildActivity(MyInfoDetailActivity.class).setup().get();
        // The cache file refilled and the background set together show the header was downloaded
        // from the server.
        waitFor("the downloaded header", () -> cached.length() > 0 && info.findViewById(R.id.ll_myinfo_head).getBackground() != null);
    }
}
