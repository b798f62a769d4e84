/*
 * Records a voice clip while the record button is held, then lets the user play it back, delete it
 * or publish it to the server. A press creates the recorder and a Timer that counts tenths of a
 * second. A release, a cancel or a timeout raised through the Handler ends the take: stopRecord
 * converts it to MP3 in the background, while cancelRecord discards it. The MP3 at mp3Path is
 * shared by the play, delete and publish actions. timeCount from the last take supplies both the
 * shown length and the uploaded length.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import telnoza.com.cn.peixunjia.util.AudioRecorder2Mp3Util;
import telnoza.com.cn.peixunjia.util.Config;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

public class PublishAudioActivity extends Activity {
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.tv_inc_title_right)
    private TextView tv_inc_title_right;
    @ViewInject(R.id.btn_publish_audio_record)
    private Button btn_publish_audio_record;
    @ViewInject(R.id.tv_publish_audio)
    private TextView tv_publish_audio;
    @ViewInject(R.id.tv_publish_audio_msg)
    private TextView tv_publish_audio_msg;
    @ViewInject(R.id.btn_publish_audio_delete)
    private Button btn_publish_audio_delete;
    @ViewInject(R.id.rl_publish_audio)
    private RelativeLayout rl_publish_audio;
    @ViewInject(R.id.rl_publish_audio_play)
    private RelativeLayout rl_publish_audio_play;
    // 录制的时间
    private int timeCount;
    /**
     * Created anew on each press and cancelled by stopRecord or cancelRecord; it ticks every 100
     * ms, so timeCount is in tenths of a second.
     */
    private Timer timer;
    /**
     * Non-null from a press until cancelRecord or the conversion task closes and nulls it; that
     * task touches it from a worker thread, and ACTION_DOWN reads it to tell whether a conversion
     * is still running.
     */
    private AudioRecorder2Mp3Util audioRecorder2Mp3Util;
    /**
     * Both paths are fixed in onCreate, so every take reuses the same raw and MP3 files under the
     * temp directory's audio folder.
     */
    private String mp3Path;
    private String rawPath;
    @ViewInject(R.id.iv_publish_audio)
    private ImageView iv_publish_audio;
    private AnimationDrawable animationDrawable;
    /**
     * Kept between plays; an old player is released only just before a new one is built.
     */
    private MediaPlayer player;
    private String userId;
    private boolean isPlaying = false;
    // 是否录制超时 (set too for a press made while the last take is still being converted): the
    // press's release or cancel then stops nothing
    private boolean recordTimedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publish_audio);
        // Must follow setContentView, because the injected views and the @OnClick bindings are
        // looked up in the inflated layout.
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("发布语音");
        tv_inc_title_right.setText("发布");
        // userId defaults to null when nothing is stored, and it is sent as is in the upload.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        rawPath = Utils.tempFilePath(getApplicationContext()) + "/audio/record.raw";
        mp3Path = Utils.tempFilePath(getApplicationContext()) + "/audio/record.mp3";
        // 按住说话按钮的触摸监听器
        btn_publish_audio_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN starts a take; UP and CANCEL end it unless recordTimedOut shows a timeout
                // or a busy conversion already handled it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A recorder still set is the last take's, which stopRecord's task is still
                        // converting (and then closes and nulls): this press records nothing, and its
                        // release or cancel stops nothing.
                        recordTimedOut = audioRecorder2Mp3Util != null;
                        if (recordTimedOut) {
                            break;
                        }
                        LogUtils.e("ACTION_DOWN---------------------------------------------");
                        // 按住说话, 开始录音
                        rl_publish_audio.setVisibility(View.INVISIBLE);
                        tv_inc_title_right.setVisibility(View.GONE);
                        tv_publish_audio_msg.setText("正在录音...");
                        // 初始化一个录音对象
                        if (audioRecorder2Mp3Util == null) {
                            audioRecorder2Mp3Util = new AudioRecorder2Mp3Util(PublishAudioActivity.this, rawPath, mp3Path);
                        }
                        // 开始录音
                        audioRecorder2Mp3Util.startRecording();
                        // 初始化一个定时器
                        timer = new Timer();
                        // 记录时间的变量
                        timeCount = 0;
                        // 定时开始
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeCount++;
                                // When the limit is reached, a what=1 message goes to the handler;
                                // timer ticks continue until stopRecord cancels the timer on the
                                // main thread.
                                if (timeCount >= Config.MAX_AUDIO_TIME) {
                                    // 映射到主线程
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.e("ACTION_UP---------------------------------------------");
                        // The minimum is compared in tenths of a second; a take that is too short
                        // is discarded rather than converted.
                        if (timeCount < Config.MIN_AUDIO_TIME) {
                            Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                            cancelRecord();
                        } else {
                            // After a timeout, stopRecord has already run from the handler, so
                            // calling it again here is skipped.
                            if (!recordTimedOut) {
                                stopRecord();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtils.e("ACTION_CANCEL---------------------------------------------");
                        if (!recordTimedOut) {
                            cancelRecord();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may show toasts and change views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 映射到主线程
                    Toast.makeText(getApplicationContext(), "时间过长,已停止!", Toast.LENGTH_SHORT).show();
                    // Set before stopRecord so that the press's later release skips its own stop.
                    recordTimedOut = true;
                    stopRecord();
                    break;
            }
        }
    };

    // 取消录音
    private void cancelRecord() {
        // 停止定时器
        if (timer != null) {
            timer.cancel();
        }
        tv_publish_audio_msg.setText("按住说话");
        // 停止录音
        audioRecorder2Mp3Util.stopRecordingAndConvertFile();
        // 清理缓存
        audioRecorder2Mp3Util.cleanFile(1);
        audioRecorder2Mp3Util.close();
        audioRecorder2Mp3Util = null;
        // 删除转换过的MP3文件
        File file = new File(mp3Path);
        if (file.exists()) {
            file.delete();
        }
        rl_publish_audio.setVisibility(View.INVISIBLE);
    }

    // 停止录音
    private void stopRecord() {
        // 停止定时器
        if (timer != null) {
            timer.cancel();
        }
        tv_publish_audio_msg.setText("按住说话");
        // Integer division gives whole seconds; for example, 37 ticks display as 3''.
        tv_publish_audio.setText(timeCount / 10 + "\'\'");
        // Conversion runs in doInBackground on a worker thread, and onPostExecute runs on the main
        // thread once it is done.
        new AsyncTask() {
            // 后台运行
            @Override
            protected Object doInBackground(Object... params) {
                // 结束录音
                audioRecorder2Mp3Util.stopRecordingAndConvertFile();
                // 清空缓存
                audioRecorder2Mp3Util.cleanFile(1);
                audioRecorder2Mp3Util.close();
                // Nulling here is what lets the next press record again, because ACTION_DOWN
                // refuses while the recorder is still set.
                audioRecorder2Mp3Util = null;
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                LogUtils.e("处理完成");
                // 显示播放选项
                rl_publish_audio.setVisibility(View.VISIBLE);
                tv_inc_title_right.setVisibility(View.VISIBLE);
                super.onPostExecute(o);
            }
        }.execute();
    }

    @OnClick({R.id.btn_publish_audio_delete, R.id.rl_publish_audio_play, R.id.iv_inc_title_back, R.id.tv_inc_title_right })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inc_title_back:
                this.finish();
                break;
            case R.id.rl_publish_audio_play:
                try {
                    playAudio();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_publish_audio_delete:
                deleteAudio();
                break;
            case R.id.tv_inc_title_right:
                // Disabled until the request ends so a second tap cannot publish twice; it is
                // re-enabled on an error code or a failure, and a success finishes the activity.
                tv_inc_title_right.setClickable(false);
                releaseAudio();
                break;
        }
    }

    // 上传录音
    private void releaseAudio() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("type", "3");
        // Uses timeCount from the most recent take, so 37 ticks are sent as "3".
        params.addBodyParameter("audioLong", "" + (timeCount / 10));
        File file = new File(mp3Path);
        params.addBodyParameter("File", file);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.PUBLISH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("发布语音请求成功:" + responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                // Only errorCode "1200" counts as success; any other code shows the server's msg
                // and allows another attempt.
                if (errorCodeBean.errorCode.equals("1200")) {
                    // 上传成功
                    Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                    // Stores "publish" as "1" in shared preferences before finishing.
                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "publish", "1");
                    PublishAudioActivity.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
                    tv_inc_title_right.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("发布语音请求失败:" + msg);
                tv_inc_title_right.setClickable(true);
            }
        });
    }

    // 删除录音
    private void deleteAudio() {
        // 弹窗确认是否删除
        new AlertDialog.Builder(this).setTitle("删除录音").setMessage("确定删除这条录音吗?")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 删除文件
                        File file = new File(mp3Path);
                        if (file.exists()) {
                            file.delete();
                        }
                        Toast.makeText(getApplicationContext(), "已删除", Toast.LENGTH_SHORT).show();
                        // Hides the play panel and publish button, so no deleted take can be
                        // played or published.
                        rl_publish_audio.setVisibility(View.INVISIBLE);
                        tv_inc_title_right.setVisibility(View.GONE);
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).show();
    }

    /**
     * Loads the animation drawable as the image's background and starts it; stopAudioAnimation
     * depends on this having run first, since it uses animationDrawable.
     */
    private void startAudioAnimation() {
        iv_publish_audio.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) iv_publish_audio.getBackground();
        animationDrawable.start();
    }

    /**
     * Stops the animation and puts back the still voice icon.
     */
    private void stopAudioAnimation() {
        animationDrawable.stop();
        iv_publish_audio.setBackgroundResource(R.mipmap.voice_3);
    }

    /**
     * Toggles playback of the MP3 and does nothing when no file exists; prepare runs
     * synchronously, and its IOException is caught in onClick.
     */
    private void playAudio() throws IOException {
        File file = new File(mp3Path);
        if (file.exists()) {
            if (isPlaying) {
                if (player != null) {
                    player.stop();
                    // Stop plus reset leaves the player unreleased; the next play releases it
                    // before creating a fresh one.
                    player.reset();
                    isPlaying = false;
                    stopAudioAnimation();
                }
            } else {
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                player.setDataSource(mp3Path);
                player.prepare();
                player.start();
                isPlaying = true;
                startAudioAnimation();
                // Set after start; on natural completion it clears isPlaying and stops the
                // animation, so the next tap plays again.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        isPlaying = false;
                        stopAudioAnimation();
                    }
                });
            }
        }
    }
}
