/*
 * Records a voice clip while the record button is held, lets the user play it back, and uploads
 * the resulting MP3 as a post. A press starts the recorder and a 100 ms timer. A release or cancel
 * either discards a too-short take through cancelRecord or keeps it through stopRecord, which
 * converts in the background and then reveals the playback panel and publish button. Once the
 * maximum length is reached, the timer posts message 1 to the handler, which stops the take early
 * and sets autoStopped so that the later release skips a second stop. Playback, deletion and
 * upload all act on the one MP3 path the recorder is given.
 */
package telnoza.com.cn.peixunjia;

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

import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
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

	@ViewInject(R.id.btn_publish_audio_delete)
	private Button btn_publish_audio_delete;

	@ViewInject(R.id.tv_publish_audio_msg)
	private TextView tv_publish_audio_msg;

	@ViewInject(R.id.rl_publish_audio)
	private RelativeLayout rl_publish_audio;

	@ViewInject(R.id.rl_publish_audio_play)
	private RelativeLayout rl_publish_audio_play;

	@ViewInject(R.id.iv_publish_audio)
	private ImageView iv_publish_audio;

	/**
	 * Non-null from a press until cancelRecord or the conversion task closes it; ACTION_DOWN uses
	 * this to detect a conversion that is still running.
	 */
	private AudioRecorder2Mp3Util audioRecorder2Mp3Util;
	private String rawPath;
	private String mp3Path;
	private MediaPlayer player;
	private Timer timer;
	private boolean isPlaying = false;
	/**
	 * Counts 100 ms timer ticks, so dividing by 10 gives whole seconds; for example, 57 ticks is
	 * shown and uploaded as 5.
	 */
	private int timeCount;
	private String userId;
	private AnimationDrawable animationDrawable;
	/**
	 * Set by the maximum-length stop, or by a press that arrives during the previous conversion;
	 * in either case the release and cancel branches skip their stop call.
	 */
	private boolean autoStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_audio);

		ViewUtils.inject(this);

		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("发布语音");
		tv_inc_title_right.setText("发布");

		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);

		// Both paths are fixed for the activity, so each new take is written to the same files
		// that playback, deletion and upload use.
		rawPath = Utils.tempFilePath(getApplicationContext()) + "/audio/record.raw";
		mp3Path = Utils.tempFilePath(getApplicationContext()) + "/audio/record.mp3";

		btn_publish_audio_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A recorder still set is the last take's, which stopRecord's task is still
					// converting (and then closes and nulls): this press records nothing, and its
					// release or cancel stops nothing.
					autoStopped = audioRecorder2Mp3Util != null;
					if (autoStopped) {
						break;
					}
					LogUtils.e("ACTION_DOWN---------------------------------------------");
					rl_publish_audio.setVisibility(View.INVISIBLE);
					tv_inc_title_right.setVisibility(View.GONE);
					tv_publish_audio_msg.setText("正在录音...");
					if (audioRecorder2Mp3Util == null) {
						audioRecorder2Mp3Util = new AudioRecorder2Mp3Util(PublishAudioActivity.this, rawPath, mp3Path);
					}
					audioRecorder2Mp3Util.startRecording();
					timer = new Timer();
					timeCount = 0;
					// Runs every 100 ms from the moment of the press and posts message 1 on every
					// tick at or past the maximum, until stopRecord cancels the timer.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the timer's thread, which is why the UI work is handed to
							// the handler rather than done here.
							timeCount = timeCount + 1;
							if (timeCount >= Config.MAX_AUDIO_TIME) {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					}, 0, 100);
					break;
				case MotionEvent.ACTION_CANCEL:
					LogUtils.e("ACTION_CANCEL---------------------------------------------");
					if (!autoStopped) {
						cancelRecord();
					}
					break;
				case MotionEvent.ACTION_UP:
					LogUtils.e("ACTION_UP---------------------------------------------");
					// Both values count ticks, so the minimum is compared in tenths of a second.
					if (timeCount < Config.MIN_AUDIO_TIME) {
						Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
						cancelRecord();
					} else {
						// Once the handler has auto-stopped, the recorder is already being nulled
						// in the background, so a second stop on release (or cancel) is skipped.
						if (!autoStopped) {
							stopRecord();
						}
					}
					break;
				}

				// Returning false leaves the event unconsumed, so the button still gets its normal
				// press handling.
				return false;
			}
		});
	}


	/**
	 * Runs on the main thread, so the timer thread reaches the recorder and views only through
	 * message 1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Toast.makeText(getApplicationContext(), "时间过长,已停止!", Toast.LENGTH_SHORT).show();
					autoStopped = true;
					stopRecord();
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Discards a take synchronously on the main thread: it stops, cleans up, closes and nulls the
	 * recorder, then deletes any MP3 so that neither playback nor upload can find a file.
	 */
	private void cancelRecord(){
		if (timer != null) {
			timer.cancel();
		}
		tv_publish_audio_msg.setText("按住说话");
		// 停止录音
		audioRecorder2Mp3Util.stopRecordingAndConvertFile();
		// 释放资源
		audioRecorder2Mp3Util.cleanFile(1);
		audioRecorder2Mp3Util.close();
		audioRecorder2Mp3Util = null;
		File file = new File(mp3Path);
		if (file.exists()) {
			file.delete();
		}
		rl_publish_audio.setVisibility(View.INVISIBLE);
	}
	/**
	 * Keeps the take. The seconds label is set at once from timeCount, while the blocking
	 * conversion runs off the main thread.
	 */
	private void stopRecord(){
		if (timer != null) {
			timer.cancel();
		}
		tv_publish_audio_msg.setText("按住说话");
		tv_publish_audio.setText(timeCount / 10 + "''");

		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				//耗时操作
				audioRecorder2Mp3Util.stopRecordingAndConvertFile();
				audioRecorder2Mp3Util.cleanFile(1);
				audioRecorder2Mp3Util.close();
				// Nulling here is what allows the next ACTION_DOWN to build a fresh recorder and
				// record again.
				audioRecorder2Mp3Util = null;
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				LogUtils.e("处理完成");
				// The panel and publish button appear only after conversion, so the MP3 cannot be
				// played or sent while it is still being written.
				rl_publish_audio.setVisibility(View.VISIBLE);
				tv_inc_title_right.setVisibility(View.VISIBLE);
				super.onPostExecute(o);
			}
		}.execute();

	}
	/**
	 * Bound by xUtils through the ViewUtils.inject call in onCreate.
	 */
	@OnClick({ R.id.rl_publish_audio_play, R.id.btn_publish_audio_delete, R.id.iv_inc_title_back,
			R.id.tv_inc_title_right })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_inc_title_back:
			finish();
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
			// Disabled until the request fails or is refused, so a second tap cannot send the upload twice.
			tv_inc_title_right.setClickable(false);
			releaseAudio();
			break;
		}
	}

	/**
	 * Sends a multipart POST with the user, type 3, the length in whole seconds as shown on
	 * screen, and the MP3 file itself.
	 */
	private void releaseAudio() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", "3");
		params.addBodyParameter("audioLong", (timeCount / 10) + "");
		params.addBodyParameter("File", new File(mp3Path));

		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.PUBLISH, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("发布语音请求成功:" + responseInfo.result);
						ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
						// Only code 1200 counts as success; it stores publish=1 in preferences and
						// closes the screen, while any other code shows the server's message.
						if (errorCodeBean.errorCode.equals("1200")) {
							Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "publish", "1");
							finish();
						} else {
							Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
							tv_inc_title_right.setClickable(true);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						LogUtils.e("发布语音请求失败:" + s);
						tv_inc_title_right.setClickable(true);
					}
				});
	}

	private void deleteAudio() {
		// The confirm label is attached to the negative button and the cancel label to the
		// positive one, so the deletion runs from setNegativeButton.
		new AlertDialog.Builder(this).setTitle("删除录音").setMessage("确定删除这条录音吗?")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(mp3Path);
						if (file.exists()) {
							file.delete();
						}
						Toast.makeText(getApplicationContext(), "已删除", Toast.LENGTH_SHORT).show();
						// Hiding both views means a deleted clip can no longer be played from the
						// panel or published.
						rl_publish_audio.setVisibility(View.INVISIBLE);
						tv_inc_title_right.setVisibility(View.GONE);
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void startAudioAnimation() {
		iv_publish_audio.setBackgroundResource(R.drawable.animation_audio);
		animationDrawable = (AnimationDrawable) iv_publish_audio.getBackground();
		animationDrawable.start();
	}

	/**
	 * Depends on startAudioAnimation having set animationDrawable; playAudio only calls this after
	 * a start.
	 */
	private void stopAudioAnimation() {
		animationDrawable.stop();
		iv_publish_audio.setBackgroundResource(R.mipmap.voice_3);
	}

	/**
	 * Toggles playback of the MP3 and does nothing when the file is missing. A tap while playing
	 * stops and resets the current player; otherwise a new player is prepared synchronously on the
	 * main thread and started.
	 */
	private void playAudio() throws IOException {
		File file = new File(mp3Path);
		if (file.exists()) {
			if (isPlaying) {
				if (player != null) {
					player.stop();
					player.reset();
					isPlaying = false;
					stopAudioAnimation();
				}
			} else {
				// Releases the previous player before a fresh one replaces it.
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				player.setDataSource(mp3Path);
				player.prepare();
				player.start();
				isPlaying = true;
				startAudioAnimation();
				// Clears isPlaying when the clip ends, so the next tap starts playback again
				// instead of trying to stop it.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isPlaying = false;
						stopAudioAnimation();
					}
				});
			}
		}
	}

}
