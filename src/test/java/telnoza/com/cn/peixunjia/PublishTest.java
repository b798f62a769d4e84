/*
 * Robolectric tests of publishing to the community: a text post with album and camera images, a
 * text-only post and its length rules, the nine-image limit and duplicate removal, audio held and
 * encoded to MP3, and video recorded and uploaded with a frame image. Each test logs in and
 * reaches the publish screen through MainActivity's menu via choose, or builds the screen
 * directly. The device is stood in for by shadows: a media store provider, a tone as the
 * microphone, a registered camera with its profile, and metadata for the recorded video. The
 * server's answers are checked on SERVER.community.posts and by downloading the posted urls;
 * answering swaps in a refusal or a failure for one request at a time.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import telnoza.com.cn.peixunjia.util.Config;
import telnoza.com.cn.peixunjia.util.Utils;
import traininghome.CommunityApi;
import traininghome.Store;
import traininghome.TraingHomeServer;

public class PublishTest extends AppTest {

    /** The device's media store: the scanner a camera intent asks, and the album's images. */
    public static class Album extends ProfileTest.MediaScanner {
        /**
         * Null until the test sets it; query throws a NullPointerException if it runs first.
         */
        List<String> images;

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            images.forEach(path -> cursor.addRow(new Object[] {path}));
            return cursor;
        }
    }

    /** MainActivity's 发布 and the menu's choice: the screen that it starts. */
    private static Intent choose(int choice) {
        // A new MainActivity on each call, so the popup taken below is the one its publish button
        // opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_publish).performClick();
        PopupWindow menu = popup();
        menu.getContentView().findViewById(choice).performClick();
        // Picking a choice must also close the menu.
        assertFalse(menu.isShowing());
        // Returned so the caller builds the screen from the very intent MainActivity sent, extras
        // included.
        return shadowOf(main).getNextStartedActivity();
    }

    private static PopupWindow popup() {
        // The latest popup shown anywhere in the application, not tied to one activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String photo(String path, int width) {
        // The path's folder, such as DCIM or Pictures, is what the album groups images by.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // A square bitmap of the width given, so the widths read back from the server show how far
        // each image was scaled.
        Utils.saveBitmap(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888), file.getPath());
        return file.getPath();
    }

    private static byte[] served(String url) throws Exception {
        // try-with-resources closes the stream even when the read fails.
        try (var in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static CommunityApi.Post lastPost() {
        List<CommunityApi.Post> posts = SERVER.community.posts;
        // Null rather than an exception when nothing has been posted.
        return posts.isEmpty() ? null : posts.get(posts.size() - 1);
    }

    private static int cells(PublishTextActivity text) {
        // The count includes the add-more cell: 1 with no images, 3 with two.
        return ((GridView) text.findViewById(R.id.gv_publish_text)).getAdapter().getCount();
    }

    /** Taps the grid's last cell, the add-more one, and the add-image menu's choice. */
    private static Intent addImage(PublishTextActivity text, int choice) {
        GridView grid = (GridView) text.findViewById(R.id.gv_publish_text);
        // The last position is the add-more cell as long as fewer than nine images are shown.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        popup().getContentView().findViewById(choice).performClick();
        return shadowOf(text).getNextStartedActivityForResult().intent;
    }

    @Test
    public void textWithImagesFromAlbumAndCameraReachesTheServer() throws Exception {
        Store.User user = login("13800000601");
        Album album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        // Two images in DCIM and one in Pictures, so the album should list DCIM(2) before
        // Pictures(1).
        album.images = Arrays.asList(photo("DCIM/a.jpg", 40), photo("Pictures/c.jpg", 40), photo("DCIM/b.jpg", 60));
        PublishTextActivity text = Robolectric.buildActivity(PublishTextActivity.class, choose(R.id.rb_popup_publish_img)).setup().get();
        assertEquals(1, cells(text));

        Intent toAlbum = addImage(text, R.id.tv_pop_picture_photo);
        LoadImgActivity load = Robolectric.buildActivity(LoadImgActivity.class, toAlbum).setup().get();
        ListView folders = (ListView) load.findViewById(R.id.lv_load_img);
        assertEquals(Arrays.asList("DCIM(2)", "Pictures(1)"), Arrays.asList(folders.getAdapter().getItem(0), folders.getAdapter().getItem(1)));
        folders.performItemClick(null, 0, 0);
        Intent toFolder = shadowOf(load).getNextStartedActivityForResult().intent;
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, toFolder).setup().get();
        GridView images = (GridView) show.findViewById(R.id.child_grid);
        // Each getView call inflates a fresh cell; clicking its image selects images 0 and 1 of
        // the folder, a.jpg and b.jpg.
        images.getAdapter().getView(0, null, images).findViewById(R.id.child_image).performClick();
        images.getAdapter().getView(1, null, images).findViewById(R.id.child_image).performClick();
        show.findViewById(R.id.tv_inc_title_right).performClick();
        // Each screen's result is handed on by hand, show to load and load to text, since
        // Robolectric does not deliver results between activities.
        shadowOf(load).receiveResult(toFolder, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertTrue(load.isFinishing());
        shadowOf(text).receiveResult(toAlbum, shadowOf(load).getResultCode(), shadowOf(load).getResultIntent());
        waitFor("the album's two images", () -> cells(text) == 3);

        Intent camera = addImage(text, R.id.tv_pop_picture_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Utils.saveBitmap(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888),
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(text).receiveResult(camera, Activity.RESULT_OK, null);
        // Four cells: the two album images, the photo and the add-more cell.
        waitFor("the photo", () -> cells(text) == 4);

        ((EditText) text.findViewById(R.id.et_publish_text)).setText(" 今天的培训 ");
        text.findViewById(R.id.tv_inc_title_right).performClick();
        waitFor("the post", text::isFinishing);
        CommunityApi.Post post = lastPost();
        assertEquals(user.id, post.userId);
        assertEquals("2", post.type);
        // The leading and trailing spaces are trimmed from the content.
        assertEquals("今天的培训", post.content);
        // each image sent at half its size (a.jpg, b.jpg, the photo)
        String[] urls = post.url.split(",");
        int[] widths = new int[urls.length];
        for (int i = 0; i < urls.length; i++) {
            byte[] jpeg = served(urls[i]);
            widths[i] = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
        }
        // Halving gives 40 to 20 for a.jpg, 60 to 30 for b.jpg and 80 to 40 for the photo, in the
        // order they were added.
        assertArrayEquals(new int[] {20, 30, 40}, widths);
    }

    @Test
    public void publishNeedsLoginAndTextOnlyPostNeedsText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_publish).performClick();
        // With no login, 发布 leads to the login screen instead of the menu.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Store.User user = login("13800000602");
        // Ten older posts make the feed long enough that pulling loads a second page before the
        // new post is published.
        for (int i = 0; i < 10; i++) {
            CommunityTest.text(user, "旧" + i);
        }
        ActivityController<MainActivity> feed = CommunityTest.feed();
        PullToRefreshListView list = CommunityTest.ptr(feed.get(), R.id.rl_community);
        pull(list, true);
        waitFor("the feed's page 2", () -> CommunityTest.count(list) > 10);
        PublishTextActivity text = Robolectric.buildActivity(PublishTextActivity.class, choose(R.id.rb_popup_publish_text)).setup().get();
        assertEquals(View.INVISIBLE, text.findViewById(R.id.gv_publish_text).getVisibility());
        ((EditText) text.findViewById(R.id.et_publish_text)).setText("   ");
        text.findViewById(R.id.tv_inc_title_right).performClick();
        assertEquals("请输入发布内容", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        ((EditText) text.findViewById(R.id.et_publish_text)).setText("好");
        text.findViewById(R.id.tv_inc_title_right).performClick();
        // "好" is one character, below the lower bound given in the toast; "好好学习" below is four,
        // the least allowed.
        assertEquals("发布内容长度限制为4-256个字符", ShadowToast.getTextOfLatestToast());

        ((EditText) text.findViewById(R.id.et_publish_text)).setText("好好学习");
        answering("community/release.do", r -> TraingHomeServer.fail("0", "请先登录"), () -> {
            text.findViewById(R.id.tv_inc_title_right).performClick();
            waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The refused post keeps the screen open, so the same click can be retried and succeed.
        assertFalse(text.isFinishing());
        text.findViewById(R.id.tv_inc_title_right).performClick();
        waitFor("the post", text::isFinishing);
        // A text-only post is type "1" with an empty url.
        assertEquals(Arrays.asList(user.id, "1", "好好学习", ""), Arrays.asList(lastPost().userId, lastPost().type, lastPost().content, lastPost().url));
        feed.pause().resume();
        // Resuming the feed must put the new post in its first row, although two pages were
        // loaded.
        waitFor("the post on top of the feed", () -> texts(CommunityTest.row(list, 0)).contains("好好学习"));
    }

    @Test
    public void imagesStopAtNineAndRepeatsAreDropped() {
        login("13800000603");
        PublishTextActivity text = Robolectric.buildActivity(PublishTextActivity.class, choose(R.id.rb_popup_publish_img)).setup().get();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            all.append(photo("DCIM/p" + i + ".jpg", 8)).append(',');
        }
        Intent toAlbum = addImage(text, R.id.tv_pop_picture_photo);
        // Takes all up to and including the second comma, the first two paths with a trailing
        // comma, as the album would return them.
        String two = all.substring(0, all.indexOf(",", all.indexOf(",") + 1) + 1);
        // Result code 1 and the "imgsPath" extra stand for what LoadImgActivity hands back.
        shadowOf(text).receiveResult(toAlbum, 1, new Intent().putExtra("imgsPath", two));
        waitFor("two images", () -> cells(text) == 3);

        toAlbum = addImage(text, R.id.tv_pop_picture_photo);
        List<Runnable> compressing = new ArrayList<>();
        // Queues the compression tasks instead of running them, so the grid can be probed while
        // they wait.
        ShadowPausedAsyncTask.overrideExecutor(compressing::add);
        // The ten paths repeat the two already added, so eight are new; 2 + 8 = 10 exceeds the
        // limit of nine.
        shadowOf(text).receiveResult(toAlbum, 1, new Intent().putExtra("imgsPath", all.toString()));
        GridView grid = (GridView) text.findViewById(R.id.gv_publish_text);
        // while they are compressed, the second image's cell is not the add-more one
        grid.performItemClick(null, 1, 0);
        assertFalse(popup().isShowing());
        // Runs the queued compressions only after the probe above.
        compressing.forEach(Runnable::run);
        // Nine images plus the add-more cell make 10.
        waitFor("nine images", () -> cells(text) == 10);
        assertEquals("已删除重复照片", ShadowToast.getTextOfLatestToast());
        // Position 9 is still the add-more cell, so tapping it reports the limit instead of
        // opening the menu.
        grid.performItemClick(null, 9, 0);
        assertEquals("最多可以选择九张照片", ShadowToast.getTextOfLatestToast());
    }

    /** The microphone: a 440 Hz tone at the pace a 44.1 kHz mono 16-bit one gives it; counts the bytes read. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        final AtomicLong bytes = new AtomicLong();

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // An odd size is cut to even, so each sample fills exactly two bytes.
            size -= size % 2;
            for (int i = 0; i < size; i += 2) {
                // The sample index is the total bytes read so far plus i, halved, so the wave runs
                // on unbroken across calls; amplitude 8000 of a possible 32767.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (bytes.get() + i) / 2 / 44100));
                // Little-endian: low byte first, then the high byte.
                buffer[offset + i] = (byte) sample;
                buffer[offset + i + 1] = (byte) (sample >> 8);
            }
            try {
                // 44100 samples of two bytes a second is 88200 bytes, so 4410 bytes take 50 ms, as
                // a real microphone would.
                Thread.sleep(size * 1000L / 88200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Counted after the sleep, so the total only covers data already handed over.
            bytes.addAndGet(size);
            return size;
        }
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each call makes a single-event gesture of its
        // own at (10, 10).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Holds the button down for the time given, the main looper running. */
    private static void hold(View button, long millis) {
        touch(button, MotionEvent.ACTION_DOWN);
        // Wall-clock time, while waitFor keeps the main looper running so the recorder's timers
        // and handlers go on during the hold.
        long end = System.currentTimeMillis() + millis;
        waitFor("the time held", () -> System.currentTimeMillis() > end);
        touch(button, MotionEvent.ACTION_UP);
    }

    @Test
    public void audioHeldOverASecondIsEncodedToMp3PlayedAndPublished() throws Exception {
        Store.User user = login("13800000604");
        Tone tone = new Tone();
        ShadowAudioRecord.setSource(tone);
        PublishAudioActivity audio = Robolectric.buildActivity(PublishAudioActivity.class, choose(R.id.rb_popup_publish_audio)).setup().get();
        List<Runnable> converting = new ArrayList<>();
        // Holds the MP3 conversion tasks back so the second press lands while the first take is
        // still being converted.
        ShadowPausedAsyncTask.overrideExecutor(converting::add);
        hold(audio.findViewById(R.id.btn_publish_audio_record), 1500);
        // pressed again while the take is still being converted: that press records nothing
        hold(audio.findViewById(R.id.btn_publish_audio_record), 1200);
        converting.forEach(Runnable::run);
        waitFor("the clip", () -> audio.findViewById(R.id.rl_publish_audio).getVisibility() == View.VISIBLE);
        // A 1.5 s take shows "1''", so the part of a second is dropped.
        assertEquals("1''", ((TextView) audio.findViewById(R.id.tv_publish_audio)).getText().toString());

        // the PCM read is gone and its MP3 (64 kbit/s) is about as long
        String dir = Utils.tempFilePath(audio) + "/audio/";
        assertFalse(new File(dir + "record.raw").exists());
        byte[] mp3 = Files.readAllBytes(new File(dir + "record.mp3").toPath());
        assertEquals(0xFF, mp3[0] & 0xFF);
        // 64 kbit/s is 8000 bytes a second; 132300 bytes read is 1.5 s, giving 12000 bytes, with
        // 1000 allowed either way.
        assertEquals(tone.bytes.get() / 88200.0 * 8000, mp3.length, 1000);

        // The shadow player needs media info for a data source before it will play it: 1000 ms
        // long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "record.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        CommunityTest.replayReleasesTheFirstPlayer(audio.findViewById(R.id.rl_publish_audio_play), audio.findViewById(R.id.iv_publish_audio));

        answering("community/release.do", r -> TraingHomeServer.fail("0", "请先登录"), () -> {
            audio.findViewById(R.id.tv_inc_title_right).performClick();
            waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(audio.isFinishing());
        audio.findViewById(R.id.tv_inc_title_right).performClick();
        waitFor("the post", audio::isFinishing);
        // An audio post is type "3" with its length, "1", in audioLong.
        assertEquals(Arrays.asList(user.id, "3", "1"), Arrays.asList(lastPost().userId, lastPost().type, lastPost().audioLong));
        // The server holds the same bytes as the local MP3.
        assertArrayEquals(mp3, served(lastPost().url));
    }

    @Test
    public void audioTooShortIsDroppedAndTooLongStopsItself() {
        login("13800000605");
        ShadowAudioRecord.setSource(new Tone());
        PublishAudioActivity audio = Robolectric.buildActivity(PublishAudioActivity.class).setup().get();
        View button = audio.findViewById(R.id.btn_publish_audio_record);
        File mp3 = new File(Utils.tempFilePath(audio) + "/audio/record.mp3");
        hold(button, 300);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(mp3.exists());
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.rl_publish_audio).getVisibility());

        int max = Config.MAX_AUDIO_TIME;
        // MAX_AUDIO_TIME is a static shared by every test, so it is lowered only inside this try
        // and put back in finally.
        Config.MAX_AUDIO_TIME = 12;
        try {
            View publish = audio.findViewById(R.id.tv_inc_title_right);
            touch(button, MotionEvent.ACTION_DOWN);
            // No up is sent: the recording stops itself when the limit is reached.
            waitFor("the stop", () -> audio.findViewById(R.id.rl_publish_audio).getVisibility() == View.VISIBLE);
            assertEquals("时间过长,已停止!", ShadowToast.getTextOfLatestToast());
            touch(button, MotionEvent.ACTION_UP);
            assertTrue(mp3.exists());
            // a later take too short drops the clip, and 发布 with it
            hold(button, 300);
            // The short take throws away the earlier clip, and with it the publish button.
            assertEquals(View.GONE, publish.getVisibility());

            touch(button, MotionEvent.ACTION_DOWN);
            waitFor("the stop", () -> publish.getVisibility() == View.VISIBLE);
            // the parent takes the gesture: the stopped take stays
            touch(button, MotionEvent.ACTION_CANCEL);
            assertTrue(mp3.exists());
            audio.findViewById(R.id.btn_publish_audio_delete).performClick();
            // Pressing the dialog's negative button is what removes the clip here.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("the delete", () -> !mp3.exists());
            assertEquals(View.GONE, publish.getVisibility());
        } finally {
            Config.MAX_AUDIO_TIME = max;
        }
    }

    /** The device: a back camera with a QVGA profile; what it records for the screen (the video file, 64x48, 2 s). */
    private static File camera(Activity video) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Only a back camera is registered, with id 0.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A QVGA profile recording 320x240.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_QVGA, 2, 2, 400000, 15, 320, 240, 3, 12200, 8000, 1));
        File mp4 = new File(Utils.tempFilePath(video) + "/test.mp4");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame sits at 1,000,000 µs, one second into the two-second clip.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Only the path is set up; the file itself is not written here.
        return mp4;
    }

    /** Holds 录制 for 1.3 s and waits for the upload's toast. */
    private static void record(RecordVideoActivity video, String told) {
        View button = video.findViewById(R.id.btn_record_video);
        ProgressBar time = (ProgressBar) video.findViewById(R.id.pb_record_video);
        time.setProgress(0); // it shows the last take's time until the timer's first tick
        touch(button, MotionEvent.ACTION_DOWN);
        // Waits on the progress bar rather than the clock, so the hold ends only once the timer
        // reports the time reached.
        waitFor("1.3 s recorded", () -> time.getProgress() >= 130);
        touch(button, MotionEvent.ACTION_UP);
        waitFor(told, () -> told.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoHeldLongEnoughIsUploadedWithItsPicture() throws Exception {
        Store.User user = login("13800000606");
        RecordVideoActivity video = Robolectric.buildActivity(RecordVideoActivity.class, choose(R.id.rb_popup_publish_video)).setup().get();
        File mp4 = camera(video);
        // Gives the file content so the upload can be compared byte for byte with what the server
        // keeps.
        Files.write(mp4.toPath(), "the recorded video".getBytes());
        // a refused upload and a failed one are told, and the screen stays for another take
        answering("community/release.do", r -> TraingHomeServer.fail("0", "请先登录"), () -> record(video, "请先登录"));
        assertFalse(video.isFinishing());
        // The handler throws instead of answering, which the screen reports as a failed upload
        // request.
        answering("community/release.do", r -> { throw new IOException("down"); }, () -> record(video, "视频上传请求失败"));
        assertFalse(video.isFinishing());
        record(video, "视频发布成功");
        assertTrue(video.isFinishing());
        assertEquals(user.id, lastPost().userId);
        // A video post is type "4".
        assertEquals("4", lastPost().type);
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), served(lastPost().url));
        byte[] jpeg = served(lastPost().videoImg);
        // The picture posted with the video is the 64-px-wide frame registered in camera.
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void videoShorterThanTheLimitIsNotSent() {
        login("13800000607");
        RecordVideoActivity video = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        // Saved so the end can check no post was added by any of the takes below.
        int posts = SERVER.community.posts.size();
        // a device without a back camera records nothing
        ShadowCamera.clearCameraInfo();
        hold(video.findViewById(R.id.btn_record_video), 1400);
        assertFalse(video.isFinishing());
        camera(video);
        // a clip whose picture cannot be read (unreadable) is not sent either
        ShadowMediaMetadataRetriever.reset();
        record(video, "读取视频文件失败");
        assertFalse(video.isFinishing());
        hold(video.findViewById(R.id.btn_record_video), 300);
        // A 300 ms hold is below the shortest length allowed, so nothing is sent.
        assertEquals("视频时长太短", ShadowToast.getTextOfLatestToast());
        assertFalse(video.isFinishing());
        assertEquals(posts, SERVER.community.posts.size());
    }
}
