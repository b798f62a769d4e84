/*
 * Records a short portrait video while a button is held, then uploads it with a thumbnail.
 * Pressing the button opens the camera, builds a MediaRecorder writing test.mp4 in the temp
 * directory, and starts a timer that advances the progress bar every 10 ms and stops the recording
 * at Config.MAX_RECORD_TIME ticks. Releasing the button, or reaching the limit, stops and releases
 * the recorder and camera. A clip of at least 130 ticks gets a thumbnail with a centred video
 * icon, saved as test.jpg, and both files are posted. isRecording keeps the recording from being
 * stopped twice, and isUploading refuses a new recording while a post is running.
 */
package telnoza.com.cn.trainer;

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

import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.Config;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * The surface callback opens the camera for preview. Each recording reopens the camera and builds
 * a new recorder through init.
 */
public class RecordVideoActivity extends Activity {

    /**
     * 取消
     */
    @ViewInject(R.id.tv_record_video_cancel)
    private TextView tv_record_video_cancel;

    /**
     * 显示预览视图
     */
    @ViewInject(R.id.sv_record_video)
    private SurfaceView sv_record_video;

    /**
     * 显示进度条
     */
    @ViewInject(R.id.pb_record_video)
    private ProgressBar pb_record_video;

    /**
     * 按住录
     */
    @ViewInject(R.id.btn_record_video)
    private Button btn_record_video;

    /**
     * A new recorder is built for each recording by initMediaRecorder. It is released, but the
     * field is not cleared.
     */
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    /**
     * Unlocked after preview starts so the recorder can use it; releaseCamera locks it again
     * before releasing it.
     */
    private Camera camera;
    private Camera.Parameters parameters;

    /**
     * 是否正在录制
     */
    private boolean isRecording = false;

    /**
     * 是否有按下停止
     */
    private boolean stop = false;

    /**
     * 是否正在上传视频
     */
    private boolean isUploading = false;

    /**
     * 统计录制时长
     */
    private int timeCount ;
    /**
     * A new Timer is made for each recording and cancelled in stopRecord.
     */
    private Timer timer;

    /**
     * Wires the preview surface to CustomCallBack and makes the button a hold-to-record control.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_video);
        ViewUtils.inject(this);

        surfaceHolder = sv_record_video.getHolder();
        // This type is deprecated and ignored on newer Android versions.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(new CustomCallBack());

        sv_record_video.setFocusable(true);

        // The bar counts the same 10 ms ticks as timeCount.
        pb_record_video.setMax(Config.MAX_RECORD_TIME);
        // Returning true keeps the move, up and cancel events coming to this listener after the
        // down event.
        btn_record_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        // A new take would write to the same test.mp4 path, so it is refused while
                        // a post is running.
                        if(isUploading){
                            Toast.makeText(getApplicationContext(),"正在上传，请稍后...",Toast.LENGTH_SHORT).show();
                        }else{
                            startRecord();
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        if(isRecording){
                            stopRecord();
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:

                        if(isRecording){
                            stopRecord();
                        }
                        break;
                }

                return true;
            }
        });
    }

    @OnClick({R.id.tv_record_video_cancel})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.tv_record_video_cancel:
                finish();
                break;

        }
    }
    
    /**
     * The order follows MediaRecorder's rules: the camera and sources must be set before the
     * profile, and the profile before the output file.
     */
    private void initMediaRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        if (camera != null) {
            mediaRecorder.setCamera(camera);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // The QVGA profile supplies the format, encoders, frame size and bit rates in one call.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);

        mediaRecorder.setProfile(camcorderProfile);
        // Marks the file as rotated 90 degrees, matching the portrait preview set in initCamera.
        mediaRecorder.setOrientationHint(90);

        mediaRecorder.setOutputFile(Utils.tempFilePath(getApplicationContext())+"/test.mp4");

    }

    /**
     * Throws IOException when the preview display cannot be set; init turns this into false.
     */
    private void initCamera() throws IOException {
        if (camera != null) {
            releaseCamera();
        }
        // Opens the first back-facing camera, or returns null if there is none.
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
            // Must follow startPreview; otherwise setCamera and prepare on the recorder cannot
            // take over the camera.
            camera.unlock();
        }
    }

    /** false when the camera or the recorder could not be set up (e.g. the camera is busy) */
    private boolean init() {

        // Called both from surfaceCreated and from each startRecord; initCamera releases an
        // earlier camera before opening a new one.
        try {
            initCamera();
            initMediaRecorder();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new camera and recorder, starts recording, and starts the 10 ms tick timer.
     */
    private void startRecord(){
        if (!init()) {
            return;
        }
        try {
            // If prepare or start fails, both objects are released and isRecording stays false, so
            // the touch-up does nothing.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();

            releaseCamera();
            releaseRecorder();
            return;
        }

        isRecording = true;

        timeCount = 0;
        // The task runs on the timer thread, with no initial delay and a 10 ms period.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount++;
                pb_record_video.setProgress(timeCount);

                // Checked with == so only one stop is posted. isRecording is checked again on the
                // main thread in case a touch-up has already stopped the recording.
                if(timeCount==Config.MAX_RECORD_TIME){
                    // Stopped on the main thread, where a touch-up stops it too
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isRecording){
                                stopRecord();
                            }
                        }
                    });
                }


            }
        },0, 10);
    }

    /**
     * Order matters: cancel the ticks, stop the recorder, then release the recorder before the
     * camera it borrowed.
     */
    private void stopRecord(){
        stop = true;
        isRecording = false;
        if(timer!=null){
            timer.cancel();
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // stop throws when no usable data was recorded, for example on a very short press.
                // The exception is logged, and the length check below then rejects the take.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releaseRecorder();
        releaseCamera();

        // Fewer than 130 ticks of 10 ms, about 1.3 s, counts as too short, and nothing is
        // uploaded.
        if(timeCount<130){
            Toast.makeText(getApplicationContext(),"视频时长太短",Toast.LENGTH_SHORT).show();
        }else{
            // Reads a frame from the file the recorder just finished writing.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Utils.tempFilePath(getApplicationContext())+"/test.mp4", MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            // An unreadable clip gives no picture, and is not uploaded.
            if(bitmap==null){
                Toast.makeText(getApplicationContext(),"读取视频文件失败",Toast.LENGTH_SHORT).show();
                return;
            }
            // Must finish before postData, because postData attaches the test.jpg written here.
            mergeBitmap(bitmap);

            postData();
            // Cleared again only on a refused or failed post; a successful post closes the screen.
            isUploading = true;
        }
    }

    /**
     * Sends the clip as "File" and the thumbnail as "videoImgFile", with type "4" and empty
     * content.
     */
    private void postData() {
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId",null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("content", "");
        params.addBodyParameter("type", "4");
        params.addBodyParameter("File", new File(Utils.tempFilePath(getApplicationContext())+"/test.mp4"));
        params.addBodyParameter("videoImgFile", new File(Utils.tempFilePath(getApplicationContext())+"/test.jpg"));

        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.PUBLISH, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("视频上传请求成功:" + responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                // "1200" is the only code treated as success, as in the photo post.
                if (errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(getApplicationContext(), "视频发布成功", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.saveStringData(getApplicationContext(),"publish","1");

                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
                    isUploading = false;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The screen stays open for another take.
                LogUtils.e("视频上传请求失败:" + s);
                Toast.makeText(getApplicationContext(), "视频上传请求失败", Toast.LENGTH_SHORT).show();
                isUploading = false;

            }
        });
    }

    /**
     * Opens the camera preview when the surface appears and frees the camera when it goes away.
     * The result of init is not checked here.
     */
    private class CustomCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            init();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Frees the camera when the screen's surface goes away, so it is not left open.
            releaseCamera();
        }
    }

    /**
     * Produces the thumbnail: a copy of the frame with the video icon drawn in its centre, saved
     * as test.jpg.
     */
    private void mergeBitmap(Bitmap firstBitmap){
        int firstBitmapHeight = firstBitmap.getHeight();
        int firstBitmapWidth = firstBitmap.getWidth();
        // Same size and pixel format as the frame, so the frame is copied one to one.
        Bitmap newBitmap = Bitmap.createBitmap(firstBitmapWidth,firstBitmapHeight,firstBitmap.getConfig());

        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(firstBitmap,new Matrix(),null);

        Bitmap secondBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.icon_video);
        // For a 480×640 frame and a 96×96 icon, the icon's top-left corner is at (192, 272).
        int secondBitmapLeft = (firstBitmapWidth- secondBitmap.getWidth())/2;
        int secondBitmapTop = (firstBitmapHeight- secondBitmap.getHeight())/2;
        canvas.drawBitmap(secondBitmap,secondBitmapLeft,secondBitmapTop,null);

        Utils.saveBitmap(newBitmap,Utils.tempFilePath(getApplicationContext())+"/test.jpg");
    }

    /**
     * Calls release on the recorder but leaves the field set.
     */
    private void releaseRecorder(){
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.release();
        }
    }

    /**
     * Clears the field, so later calls and initCamera's check find no camera.
     */
    private void releaseCamera(){
        if(camera!=null){
            camera.setPreviewCallback(null);
            // Takes the camera back from the recorder, which had it since unlock in initCamera,
            // before releasing it.
            camera.lock();
            camera.release();
            camera =null;
        }
    }
}
