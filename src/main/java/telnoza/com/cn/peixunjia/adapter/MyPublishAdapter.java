/*
 * Binds each post in a list of published posts to a row view, and sends the praise, comment and
 * delete requests for that post. The row's layout depends on the post's type: text only, an image
 * grid, an audio clip or a video. Audio from all rows shares one MediaPlayer. A tap finds the file
 * in the local cache or downloads it into the cache. Either path then posts message 1 to the
 * handler, which starts, restarts or stops playback. The fields tempId, isSame, isPlaying, tempIv
 * and animationDrawable carry the playback state between taps, so they must be updated in the
 * order the click listener and the handler use them.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.ImagePagerActivity;
import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.bean.MyPublishBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.view.MyListView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * Uses the context inherited from MyBaseAdapter for inflating views, showing dialogs and toasts,
 * and building file paths.
 */
public class MyPublishAdapter extends MyBaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, so edits made here (praise
	 * counts, removals) change the caller's list.
	 */
	private List<MyPublishBean.MyPublishInfo> myPublishInfoList = new ArrayList<>();
	/**
	 * Created on the first playback and released before each new clip, so it holds at most one
	 * prepared clip at a time.
	 */
	private MediaPlayer player;
	/**
	 * True when the latest audio tap was on the same post id as the one before it, which makes the
	 * handler treat the tap as a stop.
	 */
	private boolean isSame = false;
	/**
	 * Set when playback starts and cleared on stop or completion. While it is true,
	 * animationDrawable and tempIv point at the animating icon, and the stop paths rely on that.
	 */
	private boolean isPlaying = false;
	/**
	 * A starting id that makes the first tap count as a different post, unless a post's id is
	 * literally "-1".
	 */
	private String tempId = "-1";
	/**
	 * Local file path that the handler plays next. It is set just before message 1 is sent.
	 */
	private String tempAudio;
	/**
	 * Voice icon of the row whose audio was tapped last, and the target of the start and stop
	 * animations.
	 */
	private ImageView tempIv;
	private AnimationDrawable animationDrawable;

	/**
	 * Created with no Looper argument, so its messages run on the thread that constructed the
	 * adapter, the same thread that touches the row views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// A second tap on the post that is playing acts as a toggle: playback stops
					// and no new player is made.
					if (isSame && isPlaying) {
						player.stop();
						isPlaying = false;
						player.reset();
						stopAudioAnimation();
					} else {
						// When a different post is tapped mid-playback, the old clip is stopped
						// first so that its animation and player state are cleared before the new
						// player replaces it.
						if (isPlaying) {
							player.stop();
							isPlaying = false;
							player.reset();
							stopAudioAnimation();
						}
						// The previous player is released even when it has finished or was reset,
						// so native player resources are not leaked on each new clip.
						if (player != null) {
							player.release();
						}
						player = new MediaPlayer();
						try {
							player.setDataSource(tempAudio);
							// prepare() is synchronous and blocks this thread until the local file
							// is ready. If the file cannot be read, the IOException is only
							// printed and isPlaying stays false.
							player.prepare();
							player.start();
							isPlaying = true;
							startAudioAnimation();
							// When a clip ends by itself, the icon goes back to its still image,
							// and the next tap on the same post starts it again because isPlaying
							// is false.
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									isPlaying = false;
									stopAudioAnimation();
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					break;
			}
		}
	};
	private String flag;
	private String cusername;
	private String cicon;

	/**
	 * The same list object is kept here and handed to MyBaseAdapter. When flag is "1", cusername
	 * and cicon give every row its name and avatar.
	 */
	public MyPublishAdapter(Context context, List list, String flag, String cusername, String cicon) {
		super(context, list);
		myPublishInfoList = list;
		this.flag = flag;
		this.cusername = cusername;
		this.cicon = cicon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row keeps its ViewHolder as its tag, so the findViewById lookups happen only
		// once per inflated view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_my_publish, null);
			viewHolder.iv_item_mypublish_header = (ImageView) convertView.findViewById(R.id.iv_item_mypublish_header);
			viewHolder.tv_item_mypublish_name = (TextView) convertView.findViewById(R.id.tv_item_mypublish_name);
			viewHolder.tv_item_mypublish_time = (TextView) convertView.findViewById(R.id.tv_item_mypublish_time);
			viewHolder.tv_item_mypublish_delete = (TextView) convertView.findViewById(R.id.tv_item_mypublish_delete);
			viewHolder.tv_item_mypublish_content = (TextView) convertView.findViewById(R.id.tv_item_mypublish_content);
			viewHolder.gv_item_mypublish = (MyGridView) convertView.findViewById(R.id.gv_item_mypublish);
			viewHolder.rl_item_mypublish_audio = (RelativeLayout) convertView.findViewById(R.id.rl_item_mypublish_audio);
			viewHolder.iv_item_mypublish_voice = (ImageView) convertView.findViewById(R.id.iv_item_mypublish_voice);
			viewHolder.tv_item_mypublish_audio_time = (TextView) convertView.findViewById(R.id.tv_item_mypublish_audio_time);
			viewHolder.ll_item_mypublish_comment = (LinearLayout) convertView.findViewById(R.id.ll_item_mypublish_comment);
			viewHolder.iv_item_mypublish_comment = (ImageView) convertView.findViewById(R.id.iv_item_mypublish_comment);
			viewHolder.tv_item_mypublish_comment_num = (TextView) convertView.findViewById(R.id.tv_item_mypublish_comment_num);
			viewHolder.ll_item_mypublish_praise = (LinearLayout) convertView.findViewById(R.id.ll_item_mypublish_praise);
			viewHolder.iv_item_mypublish_praise = (ImageView) convertView.findViewById(R.id.iv_item_mypublish_praise);
			viewHolder.tv_item_mypublish_praisenum = (TextView) convertView.findViewById(R.id.tv_item_mypublish_praisenum);
			viewHolder.lv_item_mypublish_comment = (MyListView) convertView.findViewById(R.id.lv_item_mypublish_comment);
			viewHolder.tv_item_mypublish_comment = (TextView) convertView.findViewById(R.id.tv_item_mypublish_comment);
			viewHolder.vv_item_mypublish = (VideoView) convertView.findViewById(R.id.vv_item_mypublish);
			viewHolder.rl_vv_item_mypublish = (RelativeLayout) convertView.findViewById(R.id.rl_vv_item_mypublish);
			viewHolder.iv_vv_item_mypublish = (ImageView) convertView.findViewById(R.id.iv_vv_item_mypublish);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//设置不同事件布局
		// A video played in this row stops when the row is bound again.
		viewHolder.vv_item_mypublish.stopPlayback();
		// Type "1" shows text only, "2" an image grid, "3" an audio bar and "4" a video. Each case
		// sets the visibility of all three media areas because the row may have been bound to a
		// different type before.
		switch (myPublishInfoList.get(position).type){
			case "1":
				viewHolder.gv_item_mypublish.setVisibility(View.GONE);
				viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
				viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
				break;
			case "2":
				viewHolder.gv_item_mypublish.setVisibility(View.VISIBLE);
				viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
				viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
				// For images, url holds comma-separated addresses, for example "a.jpg,b.jpg",
				// which split into two grid cells.
				String url = myPublishInfoList.get(position).url;
				if (!TextUtils.isEmpty(url)) {
					final String[] imgs = url.split(",");
					List<String> list = new ArrayList<>();
					for (String str : imgs) {
						list.add(str);
						LogUtils.e("str:" + str);
					}
					GridImgAdapter adapter = new GridImgAdapter(context, list);
					viewHolder.gv_item_mypublish.setAdapter(adapter);
					// The position parameter inside this listener is the tapped cell's index in
					// the grid, which shadows the row position. ImagePagerActivity receives the
					// whole address array and starts at that index.
					viewHolder.gv_item_mypublish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putExtra("images", imgs);
							intent.putExtra("image_index", position);
							context.startActivity(intent);
						}
					});
				}
				break;
			case "3":
				viewHolder.gv_item_mypublish.setVisibility(View.GONE);
				viewHolder.rl_item_mypublish_audio.setVisibility(View.VISIBLE);
				viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
				// Kept final so the click listener can reach this row's voice icon.
				final ViewHolder holder = viewHolder;
				viewHolder.rl_item_mypublish_audio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtils.e(myPublishInfoList.get(position).audioLong + "==audioLong------------------------------------");

						// Comparing ids instead of positions means that a tap on the same post
						// counts as "same" even after rows have been recycled.
						if (tempId.equals(myPublishInfoList.get(position).id)) {
							isSame = true;
						} else {
							isSame = false;
							tempId = myPublishInfoList.get(position).id;
						}
						// tempIv still points at the previously tapped icon here, so this stops
						// the animation on that row before tempIv moves to the new one.
						if (isPlaying && !isSame) {
							stopAudioAnimation();
						}
						playAudio(myPublishInfoList.get(position).url);
						// This is assigned after playAudio, which only sends a message. The
						// handler runs after this click handler returns, so startAudioAnimation
						// already sees the new icon.
						tempIv = holder.iv_item_mypublish_voice;
					}
				});
				// Shows the clip length followed by two apostrophes, for example an audioLong of
				// 15 shows as 15''.
				viewHolder.tv_item_mypublish_audio_time.setText(myPublishInfoList.get(position).audioLong + "''");
				break;
			case "4":
				viewHolder.gv_item_mypublish.setVisibility(View.GONE);
				viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
				viewHolder.rl_vv_item_mypublish.setVisibility(View.VISIBLE);
				viewHolder.iv_vv_item_mypublish.setVisibility(View.VISIBLE);
				// Shows the post's videoImg as a cover image until the row is tapped.
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(viewHolder.iv_vv_item_mypublish, myPublishInfoList.get(position).videoImg);
				final ViewHolder holder2 = viewHolder;
				// The tap hides the cover image and plays the post's url in the row's VideoView.
				// The stopPlayback call at the start of binding stops it again when the view is
				// reused.
				viewHolder.rl_vv_item_mypublish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder2.iv_vv_item_mypublish.setVisibility(View.GONE);
						holder2.vv_item_mypublish.setVisibility(View.VISIBLE);
						holder2.vv_item_mypublish.setVideoPath(myPublishInfoList.get(position).url);
						holder2.vv_item_mypublish.start();
						holder2.vv_item_mypublish.requestFocus();
					}
				});
				break;
		}

		//设置社区点赞
		if (myPublishInfoList.get(position).isZam.equals("0")) {
			// isZam "0" shows the unpraised icon; any other value shows the praised one.
			viewHolder.iv_item_mypublish_praise.setBackground(context.getResources().getDrawable(R.mipmap.praise_0));
		} else {
			viewHolder.iv_item_mypublish_praise.setBackground(context.getResources().getDrawable(R.mipmap.praise_1));
		}

		final ViewHolder holder = viewHolder;
		// Each tap sends the current isZam as type, so the server receives "0" to praise and "1"
		// to unpraise.
		viewHolder.iv_item_mypublish_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点赞
				String userId = SharedPreferencesUtil.getStringData(context, "userId", null);
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", userId);
				params.addBodyParameter("communityId", myPublishInfoList.get(position).id);
				params.addBodyParameter("type", myPublishInfoList.get(position).isZam);
				httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_PRAISE, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("我的发布点赞请求成功:" + responseInfo.result);
						ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
						// Only error code "1200" counts as success. Then isZam flips and zamNum
						// moves by one, for example "0" with 4 praises becomes "1" with 5.
						if (errorCodeBean.errorCode.equals("1200")) {
							if (myPublishInfoList.get(position).isZam.equals("0")) {
								Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
								holder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_1);
								myPublishInfoList.get(position).isZam = "1";
								myPublishInfoList.get(position).zamNum = myPublishInfoList.get(position).zamNum + 1;
							} else {
								Toast.makeText(context, "取消赞成功", Toast.LENGTH_SHORT).show();
								holder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_0);
								myPublishInfoList.get(position).isZam = "0";
								myPublishInfoList.get(position).zamNum = myPublishInfoList.get(position).zamNum - 1;
							}
							// Re-binding the rows refreshes the praise count text from the updated
							// zamNum.
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A network failure is only logged, and the icon and count stay unchanged.
						LogUtils.e("我的发布取消点赞请求失败:" + s);
					}
				});
			}
		});

		//设置社区评论
		viewHolder.ll_item_mypublish_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//评论
				View view = View.inflate(context, R.layout.edittext_comment, null);
				// The dialog's own EditText, read when the positive button is pressed.
				final EditText editText = (EditText) view.findViewById(R.id.et_comment);
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//发送评论请求
								String userId = SharedPreferencesUtil.getStringData(context, "userId", null);
								HttpUtils httpUtils = new HttpUtils();
								RequestParams params = new RequestParams();
								// The trimmed text is sent even when it is empty.
								params.addBodyParameter("content", editText.getText().toString().trim());
								params.addBodyParameter("userId", userId);
								params.addBodyParameter("communityId", myPublishInfoList.get(position).id);
								// The logged-in user id is sent as both userId and cuserId, and
								// pId is empty, so this posts a top-level comment on the post.
								params.addBodyParameter("cuserId", userId);
								params.addBodyParameter("pId", "");
								httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_COMMENT, params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										LogUtils.e("社区评论请求成功:" + responseInfo.result);
										ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
										// A success only shows a toast. The comment count shown
										// comes from readNum and is not changed locally.
										if (errorCodeBean.errorCode.equals("1200")) {
											Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(HttpException e, String s) {
										LogUtils.e("社区评论请求失败:" + s);
									}
								});
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.create();
				//设置dialog显示在底部
				Window mWindow = alertDialog.getWindow();
				// The dialog window has to exist before its gravity is set, which is why create()
				// comes first and show() after.
				mWindow.setGravity(Gravity.BOTTOM);
				alertDialog.show();
				//弹出键盘
				new Handler().postDelayed(new Runnable() {
					// Posted 20 ms later so that the keyboard request runs after show() has
					// returned and the dialog is on screen.
					@Override
					public void run() {
						Utils.showSoftInput(context);
					}
				}, 20);
			}
		});

		//隐藏评论列表
		viewHolder.tv_item_mypublish_comment.setVisibility(View.GONE);


		// These text fields are set on every bind, so recycled rows never keep another post's
		// values.
		viewHolder.tv_item_mypublish_time.setText(myPublishInfoList.get(position).createTimeName);
		viewHolder.tv_item_mypublish_content.setText(myPublishInfoList.get(position).content);
		viewHolder.tv_item_mypublish_praisenum.setText(myPublishInfoList.get(position).zamNum + "");
		// The comment count label shows readNum.
		viewHolder.tv_item_mypublish_comment_num.setText(myPublishInfoList.get(position).readNum + "");

		// With flag "1", each row shows the name and icon passed to the constructor and no delete
		// button. Otherwise each row shows the stored nickname, the cached userHeader.png avatar
		// and the delete button.
		if ("1".equals(flag)) {
			viewHolder.tv_item_mypublish_delete.setVisibility(View.GONE);

			viewHolder.tv_item_mypublish_name.setText(cusername);

			// Every bind starts a new thread to load the round avatar into this row's header view.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.setRoundBackImg(cicon, holder.iv_item_mypublish_header);
				}
			});
			thread.start();

		} else {
			// Loads the avatar from the app's temp directory, the same base directory that holds
			// cached audio.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.setRoundBackImg(Utils.tempFilePath(context) + "/userHeader.png", holder.iv_item_mypublish_header);
				}
			});
			thread.start();

			viewHolder.tv_item_mypublish_delete.setVisibility(View.VISIBLE);

			viewHolder.tv_item_mypublish_name.setText(SharedPreferencesUtil.getStringData(context, "userNickName", ""));

		}
		//点击删除，提示是否删除
		viewHolder.tv_item_mypublish_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion goes through a confirm dialog. Only the positive button calls delete,
				// with the position and id captured when the row was bound.
				new AlertDialog.Builder(context)
						.setTitle("删除")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//确定删除,访问接口
								delete(position, myPublishInfoList.get(position).id);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.show();
			}
		});

		return convertView;
	}

	/**
	 * Sends the post id to the delete endpoint. Only when the reply carries error code "1200" is
	 * the item removed at the given position and the list refreshed. Failures are only logged.
	 */
	private void delete(final int position, String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_DELETE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("社区详情删除请求成功:" + responseInfo.result);
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				if (errorCodeBean.errorCode.equals("1200")) {
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// The position is the one captured when the row was bound, so a list that
					// changed in between would lose a different item.
					myPublishInfoList.remove(position);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("社区详情删除请求失败:" + s);
			}
		});
	}

	//播放音频
	private void playAudio(String url) {
		//判断是否有存储
		File file = new File(audioSavePath(url));
		// A file already at the cache path is played without downloading, so each clip is fetched
		// at most once per cache path.
		if (file.exists()) {
			// The path is stored in the field because the handler reads tempAudio, not the
			// message.
			tempAudio = audioSavePath(url);
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		} else {
			//没有存储，下载音频文件
			downLoadAudio(url);
		}
	}

	/**
	 * 下载音频文件
	 *
	 * @param url
	 */
	private void downLoadAudio(final String url) {
		HttpUtils httpUtils = new HttpUtils();
		// Downloads straight to the same cache path that playAudio checks, so later taps find the
		// file.
		httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e("社区录音文件下载成功:" + responseInfo.result);
				// The download callback then plays the clip through the same message as a cached
				// file.
				tempAudio = audioSavePath(url);
				Message msg = handler.obtainMessage(1);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("社区录音文件下载失败:" + s);
				// A failed download only shows a toast. The playback state is left as it was.
				Toast.makeText(context, "读取录音文件失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	//开始播放音频动画
	private void startAudioAnimation() {
		//代码设置动画
		tempIv.setBackgroundResource(R.drawable.animation_audio);
		// The background is read back after setBackgroundResource because the cast needs the
		// drawable instance attached to this view, not the resource id.
		animationDrawable = (AnimationDrawable) tempIv.getBackground();
		animationDrawable.start();
	}

	/**
	 * Requires a prior startAudioAnimation, since animationDrawable is null until then. Every
	 * caller checks isPlaying first.
	 */
	private void stopAudioAnimation() {
		animationDrawable.stop();
		tempIv.setBackgroundResource(R.mipmap.voice_3);
	}

	//获取存储音频文件的位置
	private String audioSavePath(String url) {
		// The cache path is the app temp directory plus "/audio/" plus the file name taken from
		// the url.
		return Utils.tempFilePath(context) + "/audio/" + Utils.getFileName(url);
	}

	/**
	 * Holds one row's views, found once at inflation and reused through the row's tag.
	 */
	public class ViewHolder {
		public ImageView iv_item_mypublish_header;
		public TextView tv_item_mypublish_name;
		public TextView tv_item_mypublish_time;
		public TextView tv_item_mypublish_delete;
		public TextView tv_item_mypublish_content;
		public MyGridView gv_item_mypublish;
		public RelativeLayout rl_item_mypublish_audio;
		public ImageView iv_item_mypublish_voice;
		public TextView tv_item_mypublish_audio_time;
		public LinearLayout ll_item_mypublish_comment;
		public ImageView iv_item_mypublish_comment;
		public TextView tv_item_mypublish_comment_num;
		public LinearLayout ll_item_mypublish_praise;
		public ImageView iv_item_mypublish_praise;
		public TextView tv_item_mypublish_praisenum;
		public MyListView lv_item_mypublish_comment;
		public TextView tv_item_mypublish_comment;
		public VideoView vv_item_mypublish;
		public RelativeLayout rl_vv_item_mypublish;
		public ImageView iv_vv_item_mypublish;
	}
}
