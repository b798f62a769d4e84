/*
 * Press-and-hold video recording screen. Pressing the button opens the camera, shows its preview
 * on the SurfaceView and records QVGA video with sound to a fixed temp file. Releasing or
 * cancelling the touch, or reaching Config.MAX_RECORD_TIME timer ticks, stops recording. A Timer
 * ticking every 10 ms advances timeCount and the progress bar. A clip of at least 130 ticks gets a
 * thumbnail with an icon drawn in its centre, saved as test.jpg, and both files are posted to
 * Urls.PUBLISH. isUploading blocks new presses until a failed reply clears it; a successful reply
 * closes the screen.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.Config;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

public class RecordVideoActivity extends Activity {
    //查找头部返回
    @ViewInject(R.id.tv_record_video_cancel)
    private TextView tv_record_video_cancel;
    //查找视频容器
    @ViewInject(R.id.sv_record_video)
    private SurfaceView sv_record_video;
    //查找最长时间进度条
    @ViewInject(R.id.pb_record_video)
    private ProgressBar pb_record_video;
    //查找录制视频按钮
    @ViewInject(R.id.btn_record_video)
    private Button btn_record_video;
    //视频对象
    private MediaRecorder mediaRecorder;
    //相机对象
    private Camera camera;
    //相机参数
    private Camera.Parameters parameters;
    //SurfaceView持有者
    private SurfaceHolder surfaceHolder;
    //是否正在录制的检测标识
    private boolean isRecording = false;
    //是否停止标识
    private boolean stop = false;
    //是否正在上传标识
    private boolean isUploading = false;
    //计时器
    private Timer timer;
    //每1/100s增加计数
    private int timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_video);
        ViewUtils.inject(this);
        //初始化SurfaceVideo
        surfaceHolder = sv_record_video.getHolder();
        // PUSH_BUFFERS is needed for a camera preview surface on old Android versions and is
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        // The callback opens the camera once the surface exists, because setPreviewDisplay needs a
        // created surface.
        surfaceHolder.addCallback(new CustomCallBack());
        sv_record_video.setFocusable(true);
        //初始化进度条
        pb_record_video.setMax(Config.MAX_RECORD_TIME);
        //初始化按钮事件
        btn_record_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a post is in flight a press only shows a toast and starts nothing.
                        if (isUploading) {
                            Toast.makeText(getApplicationContext(), "正在上传，请稍后...", Toast.LENGTH_SHORT).show();
                        } else {
                            startRecord();
                        }
                        break;
                    // CANCEL arrives when the gesture is taken from the button, for example by a
                    // parent view, and is handled like a release.
                    case MotionEvent.ACTION_CANCEL:
                        if (isRecording) {
                            stopRecord();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isRecording) {
                            stopRecord();
                        }
                        break;
                }
                // Returning true claims the whole gesture, so the UP or CANCEL of the same press
                // is delivered here.
                return true;
            }
        });

    }

    @OnClick({R.id.tv_record_video_cancel})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_video_cancel:
                finish();
                break;
        }
    }

    /**
     * 初始化MediaRecorder
     */
    private void initMediaRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        if (camera != null) {
            // The recorder reuses the camera that initCamera opened and unlocked, so initCamera
            // must run first, as init() ensures.
            mediaRecorder.setCamera(camera);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // setProfile sets output format, encoders, size and frame rate in one call, and it must
        // come after both sources are set.
        CamcorderProfile cmProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
        mediaRecorder.setProfile(cmProfile);
        // The hint tags the file so players rotate it to portrait, matching the 90 degree preview
        // rotation set in initCamera.
        mediaRecorder.setOrientationHint(90);
        // Every recording overwrites the same test.mp4; the thumbnail and the upload both read
        // this path.
        mediaRecorder.setOutputFile(Utils.tempFilePath(getApplicationContext()) + "/test.mp4");
    }

    /**
     * 初始化Camera
     */
    private void initCamera() throws IOException {
        if (camera != null) {
            // Any camera still held is freed first, since a second Camera.open fails while it is
            // held.
            releaseCamera();
        }
        camera = Camera.open();
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.set("orientation", "portrait");
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Unlocking hands the camera to MediaRecorder; releaseCamera locks it again before
            // releasing it.
            camera.unlock();
        }
    }

    /** false when the camera or the recorder could not be set up (e.g. the camera is busy) */
    private boolean init() {
        // init runs from surfaceCreated and again on every press, so each press reopens the camera
        // and builds a fresh recorder.
        try {
            initCamera();
            initMediaRecorder();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void startRecord() {
        if (!init()) {
            return;
        }
        try {
            // prepare must follow all configuration. If it or start fails, both camera and
            // recorder are freed and isRecording stays false, so the later touch-up does nothing.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            releaseCamera();
            releaseRecorder();
            return;
        }
        isRecording = true;
        // A 0 ms delay and a 10 ms period make each tick 1/100 s. The bar's maximum is the same
        // Config.MAX_RECORD_TIME, so it is full exactly when recording is forced to stop.
        timeCount = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, not the main thread.
                timeCount++;
                pb_record_video.setProgress(timeCount);
                // The equality test fires once, on the tick that reaches the limit; stopRecord
                // then cancels the timer.
                if (timeCount == Config.MAX_RECORD_TIME) {
                    // Stopped on the main thread, where a touch-up stops it too
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check stops a second stopRecord if the finger was lifted between
                            // posting this runnable and running it.
                            if (isRecording) {
                                stopRecord();
                            }
                        }
                    });
                }
            }
        }, 0, 10);
    }

    private void stopRecord() {
        stop = true;
        // Clearing isRecording first makes later touch-ups and timer posts skip stopRecord.
        isRecording = false;
        if (timer != null) {
            timer.cancel();
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // stop throws a RuntimeException when no valid data was recorded, for example
                // right after start; it is caught so both releases below still run.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The recorder is released before the camera it is using.
        releaseRecorder();
        releaseCamera();
        // 130 ticks of 10 ms is about 1.3 s. Shorter clips only show a toast and are neither
        // thumbnailed nor uploaded.
        if (timeCount < 130) {
            Toast.makeText(getApplicationContext(), "视频时长太短", Toast.LENGTH_SHORT).show();
        } else {
            //创建视频缩略图
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Utils.tempFilePath(getApplicationContext()) + "/test.mp4",
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            // An unreadable clip gives no picture, and is not uploaded.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "读取视频文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // mergeBitmap must run first because it writes the test.jpg that postData attaches.
            mergeBitmap(bitmap);
            postData();
            // send is asynchronous, so the flag is set before the reply callback can clear it.
            isUploading = true;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.release();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // lock takes the camera back from the recorder before it is released.
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();
            // Nulling the field lets initCamera and initMediaRecorder tell whether a camera is
            // open.
            camera = null;
        }
    }

    private class CustomCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The result is ignored here. After a failure the camera stays null, and the next
            // press tries again through startRecord.
            init();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // When the surface goes away the camera is freed; a press after the surface is
            // recreated reopens it.
            releaseCamera();
        }
    }

    private void postData() {
        // The user id comes from login data saved in shared preferences and is null if none was
        // saved.
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("content", "");
        params.addBodyParameter("type", "4");
        // File and videoImgFile are sent as multipart file parts holding the clip and the
        // thumbnail written in stopRecord.
        params.addBodyParameter("File", new File(Utils.tempFilePath(getApplicationContext()) + "/test.mp4"));
        params.addBodyParameter("videoImgFile", new File(Utils.tempFilePath(getApplicationContext()) + "/test.jpg"));
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.PUBLISH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("视频上传请求成功:" + responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                // "1200" is the success code. Success stores publish = "1" and closes the screen;
                // any other code shows the server's msg and allows recording again.
                if (errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(getApplicationContext(), "视频发布成功", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "publish", "1");
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
                    isUploading = false;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("视频上传请求失败:" + s);
                Toast.makeText(getApplicationContext(), "视频上传请求失败", Toast.LENGTH_SHORT).show();
                isUploading = false;
            }
        });

    }

    /**
     * merge the bg and fg bitmap into one bitmap,and save into file
     */
    private void mergeBitmap(Bitmap b1) {
        int height = b1.getHeight();
        int width = b1.getWidth();
        // A blank bitmap the size and config of the frame receives the frame first, then the icon
        // on top.
        Bitmap bitmap = Bitmap.createBitmap(width,height,b1.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(b1,new Matrix(),null);
        Bitmap b2 = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_video);
        // These offsets centre the icon. For a 320×240 frame and a 64×64 icon, the icon is drawn
        // at (128, 88).
        int w_b2 = (width - b2.getWidth())/2;
        int h_b2 = (height - b2.getHeight())/2;
        canvas.drawBitmap(b2,w_b2,h_b2,null);
        Utils.saveBitmap(bitmap,Utils.tempFilePath(getApplicationContext()) + "/test.jpg");

    }

}
