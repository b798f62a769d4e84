/*
 * Lists the current user's own posts, each row showing text plus one media area chosen by the
 * post's type string, with delete, voice and video playback. Voice playback is shared by all rows:
 * a tap records in tempId and isSame which clip it is, playAudio finds the clip already saved
 * under audioSavePath or downloads it there, and both routes send message 1 to the handler, which
 * stops, swaps or starts the single MediaPlayer and the voice icon animation. Delete asks for
 * confirmation, posts the id to the server and removes the row only on error code "1200".
 */
package telnoza.com.cn.trainer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.trainer.bean.MyPublishBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.view.MyListView;
import telnoza.com.cn.peixunjia.util.Urls;

public class MyPublishAdapter extends MyBaseAdapter{
    private List<MyPublishBean.MyPublishInfo> myPublishInfoList = new ArrayList<>();
    /**
     * Drawable of the voice icon that is animating; set by startAudioAnimation and stopped by
     * stopAudioAnimation.
     */
    private AnimationDrawable animationDrawable;
    /**
     * True when the latest tap hit the same clip as the previous one; the handler combines it with
     * isPlaying to treat a repeat tap as stop.
     */
    private boolean isSame = false;
    private boolean isPlaying = false;
    /**
     * One MediaPlayer for all rows; the handler releases it and builds a new one before each new
     * playback.
     */
    private MediaPlayer player;
    /**
     * Id of the last tapped clip; starting at "-1" makes the first tap count as a different clip
     * unless a post id equals "-1".
     */
    private String tempId = "-1";
    /**
     * Voice icon of the tapped row, which both animation methods act on.
     */
    private ImageView tempIv;
    /**
     * Local path of the clip to play, written before message 1 is sent and read by the handler.
     */
    private String tempAudio;

    public MyPublishAdapter(Context context, List list) {
        super(context, list);
        this.myPublishInfoList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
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
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The type picks the media area: "1" hides all three, "2" shows the image grid, "3" the
        // voice bar, "4" the video box; any other value leaves visibility as the recycled row had
        // it.
        switch (myPublishInfoList.get(position).type) {
            case "1":
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);

                break;
            case "2"://有图片
                viewHolder.gv_item_mypublish.setVisibility(View.VISIBLE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
                final String[] imgs;
                String url = myPublishInfoList.get(position).url;

                // Image URLs come comma-joined in url, e.g. "a.jpg,b.jpg" gives two grid cells; an
                // empty url leaves the grid's current adapter as it was.
                if (!TextUtils.isEmpty(url)) {
                    imgs = url.split(",");
                    List<String> list = new ArrayList<>();
                    for (String str : imgs) {
                        list.add(str);
                        LogUtils.e("str:"+str);
                    }
                    viewHolder.gv_item_mypublish.setAdapter(new GridImgAdapter(context, list));
                    viewHolder.gv_item_mypublish.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击图片之后，跳转到图片查看的Activity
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
            case "3"://语音
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.VISIBLE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
                final ViewHolder holder = viewHolder;
                viewHolder.rl_item_mypublish_audio.setOnClickListener(new View.OnClickListener() {//点击语音区域播放或停止录音，并执行动画
                    @Override
                    public void onClick(View v) {
                        LogUtils.e(myPublishInfoList.get(position).audioLong+"==audioLong------------------------------------");
                        // Trace: tap clip A first, and isSame is false, tempId becomes A and it
                        // plays. Tap A while playing, isSame is true and the handler stops it. Tap
                        // A again, isSame is true but nothing plays, so the handler plays it
                        // again.
                        if (tempId.equals(myPublishInfoList.get(position).id)) {
                            isSame = true;
                        }else {
                            isSame = false;
                            tempId = myPublishInfoList.get(position).id;
                        }

                        // If another clip is playing, its icon, still held in tempIv, stops
                        // animating here; the player itself is stopped in the handler.
                        if (isPlaying) {
                            if (!isSame) {
                                stopAudioAnimation();
                            }
                        }
                        playAudio(myPublishInfoList.get(position).url);//下载或者播放录音，下载的是录音文件，使用MediaPlayer类播放
                        // sendMessage only queues message 1, so the handler reads tempIv after it
                        // has been switched to this row's icon.
                        tempIv = holder.iv_item_mypublish_voice;
                    }
                });
                // The clip length is shown with two apostrophes appended.
                viewHolder.tv_item_mypublish_audio_time.setText(myPublishInfoList.get(position).audioLong + "''");

                break;
            case "4"://视频
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.VISIBLE);
                // The thumbnail is shown again on each bind so the video box starts with the
                // preview image.
                viewHolder.iv_vv_item_mypublish.setVisibility(View.VISIBLE);

                // A new BitmapUtils is built on each bind of a video row to load the videoImg
                // thumbnail.
                BitmapUtils bitmapUtils = new BitmapUtils(context);
                bitmapUtils.display(viewHolder.iv_vv_item_mypublish, myPublishInfoList.get(position).videoImg);
                final ViewHolder holder1 = viewHolder;
                viewHolder.rl_vv_item_mypublish.setOnClickListener(new View.OnClickListener() {//点击隐藏图片显示视频，开始播放视频
                    @Override
                    public void onClick(View v) {
                        // On tap the thumbnail is hidden, and the VideoView is shown, given the
                        // post's url and started.
                        holder1.iv_vv_item_mypublish.setVisibility(View.GONE);
                        holder1.vv_item_mypublish.setVisibility(View.VISIBLE);
                        holder1.vv_item_mypublish.setVideoPath(myPublishInfoList.get(position).url);
                        holder1.vv_item_mypublish.start();
                        holder1.vv_item_mypublish.requestFocus();
                    }
                });
                break;
            default:
                break;
        }

        final ViewHolder holder = viewHolder;
        // The avatar is set from userHeader.png in the temp directory, on a new thread started for
        // each bind; every row uses this same file.
        Thread thread = new Thread(new Runnable() {//在线程中加载头像
            @Override
            public void run() {
                Utils.setRoundBackImg(Utils.tempFilePath(context) + "/userHeader.png", holder.iv_item_mypublish_header);
            }
        });
        thread.start();
        viewHolder.tv_item_mypublish_comment.setVisibility(View.GONE);

        // The name comes from the stored "userName" value, so every row shows the same name.
        viewHolder.tv_item_mypublish_name.setText(SharedPreferencesUtil.getStringData(context, "userName", ""));
        viewHolder.tv_item_mypublish_time.setText(myPublishInfoList.get(position).createTimeName);
        viewHolder.tv_item_mypublish_content.setText(myPublishInfoList.get(position).content);
        viewHolder.tv_item_mypublish_praisenum.setText("" + myPublishInfoList.get(position).zamNum);
        // The comment-count text shows readNum, while the praise count shows zamNum.
        viewHolder.tv_item_mypublish_comment_num.setText("" + myPublishInfoList.get(position).readNum);

        viewHolder.tv_item_mypublish_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the positive button; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(context).setTitle("删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row position and post id captured at bind time are passed on to
                        // delete.
                        delete(position, myPublishInfoList.get(position).id);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });

        return convertView;
    }

    /**
     * Posts the id as body parameter "id" to the community delete URL and parses the reply as
     * ErrorCodeBean. Only error code "1200" removes the entry at position and refreshes the list;
     * any other code leaves the list as it is, and a failed request is only logged.
     */
    private void delete(final int position, String id) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_DELETE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区详情删除请求成功:"+responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                if (errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    myPublishInfoList.remove(position);
                    MyPublishAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区详情删除请求失败:"+s);
            }
        });
    }

    /**
     * Message 1 starts all playback and is sent by playAudio or downLoadAudio once tempAudio
     * points at a saved file.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Same clip tapped while it plays: the tap acts as stop, leaving the player
                    // reset but not released.
                    if (isSame && isPlaying) {
                        player.stop();
                        isPlaying = false;
                        player.reset();
                        stopAudioAnimation();
                    }else {
                        // A different clip, or the same one after it stopped: any clip still
                        // playing is stopped first.
                        if (isPlaying) {
                            player.stop();
                            isPlaying = false;
                            player.reset();
                            stopAudioAnimation();
                        }

                        // The old player is released and replaced so each clip starts on a fresh
                        // MediaPlayer.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(tempAudio);
                            // prepare is synchronous, so the file is read before start; an
                            // IOException here only prints the stack trace and leaves isPlaying
                            // false.
                            player.prepare();
                            player.start();

                            isPlaying = true;
                            startAudioAnimation();
                            // When the clip ends by itself, the flag and icon are reset, so a
                            // later tap on the same clip falls into the replay branch.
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
                default:
                    break;
            }


        }
    };

    /**
     * A clip already saved at its audio path plays at once; otherwise it is downloaded first,
     * which ends in the same message.
     */
    private void playAudio(String url) {
        File file = new File(audioSavePath(url));
        if (file.exists()) {
            tempAudio = audioSavePath(url);
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }else {
            downLoadAudio(url);
        }
    }

    /**
     * Downloads into the path audioSavePath gives, so the next tap on this clip finds the file and
     * skips the network; on failure a toast reports that the recording could not be read.
     */
    private void downLoadAudio(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("社区录音文件下载成功:" + responseInfo.result);
                tempAudio = audioSavePath(url);
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区录音文件下载失败:" + s);
                Toast.makeText(context, "读取录音文件失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the animation_audio drawable as the icon background and starts it, keeping it so
     * stopAudioAnimation can stop it.
     */
    private void startAudioAnimation() {
        tempIv.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) tempIv.getBackground();
        animationDrawable.start();
    }

    /**
     * Needs startAudioAnimation to have run first, since animationDrawable is unset until then;
     * afterwards the icon gets the static voice_3 image.
     */
    private void stopAudioAnimation() {
        animationDrawable.stop();
        tempIv.setBackgroundResource(R.mipmap.voice_3);
    }

    private String audioSavePath(String url) {
        // Temp directory plus "/audio/" plus the file name taken from url, so repeated taps on one
        // URL resolve to the same local file.
        return Utils.tempFilePath(context) + "/audio/" + Utils.getFileName(url);
    }

    /**
     * Holds the views looked up at inflation; stored as the row's tag and read back when the row
     * is recycled.
     */
    public class ViewHolder {
        public ImageView iv_item_mypublish_header;
        public TextView tv_item_mypublish_name;
        public TextView tv_item_mypublish_time;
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
        public TextView tv_item_mypublish_delete;
        public VideoView vv_item_mypublish;
        public ImageView iv_vv_item_mypublish;
        public RelativeLayout rl_vv_item_mypublish;
    }
}
