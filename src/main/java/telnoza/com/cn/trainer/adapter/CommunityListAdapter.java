/*
 * Binds community posts into list rows: each row shows the author, time, text, praise and comment
 * counts, the post's comments, and, chosen by its type string, an image grid, a voice clip or a
 * video. Clicks open other activities (the image pager, a user's details), open a bottom dialog
 * whose text is posted as a comment, or POST a praise toggle whose reply flips that row's state
 * and count. Voice clips go from playAudio to a cached file or a download, then to handler message
 * 1, which runs on the handler's thread. That message uses the shared fields tempId, isSame,
 * isPlaying, tempAudio and tempIv to stop, switch or start playback and the icon animation.
 * Message 2 sets the default header picture for rows whose post has no icon.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import telnoza.com.cn.trainer.DetailInfoFocusActivity;
import telnoza.com.cn.peixunjia.ImagePagerActivity;
import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.CommunityBean;
import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.view.MyListView;
import telnoza.com.cn.peixunjia.util.Urls;

public class CommunityListAdapter extends MyBaseAdapter {
    /**
     * Holds the list given to the constructor, so the praise callback's in-place edits to isZam
     * and zamNum are what later getView calls read.
     */
    private List<CommunityBean.CommunityInfo> list = new ArrayList();
    /**
     * Id of the post whose voice row was last clicked; starting at "-1" makes the first click
     * count as a different clip unless a post id is itself "-1".
     */
    private String tempId = "-1";
    /**
     * Set on every voice click before playAudio runs; handler message 1 reads it to choose between
     * stopping the current clip and starting one.
     */
    private boolean isSame = false;
    /**
     * True from player.start() until the clip completes or is stopped; an IOException during setup
     * leaves it false.
     */
    private boolean isPlaying = false;
    /**
     * Local path of the clip to play, passed from playAudio or downLoadAudio to the handler
     * through this field rather than in the message.
     */
    private String tempAudio;
    /**
     * Set only by startAudioAnimation; stopAudioAnimation is reached only while isPlaying is true,
     * and isPlaying is set just before startAudioAnimation runs.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Voice icon of the row whose clip is playing or about to play; the animation methods always
     * act on this view.
     */
    private ImageView tempIv;
    /**
     * A single player shared by all rows; each new clip releases the previous instance and builds
     * a fresh one.
     */
    private MediaPlayer player;

    public CommunityListAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    /**
     * Rows are recycled, so a reused convertView keeps its ViewHolder in its tag, and every bind
     * has to reset visibility and listeners for the current position. Media listeners are set only
     * in the matching type branch, while header, comment and praise listeners are set on every
     * call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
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
        // A video played in this row stops when the row is bound again.
        viewHolder.vv_item_mypublish.stopPlayback();
        // Type "1" hides all three media areas; for a type outside "1" to "4", the media
        // visibility left over from the recycled row stays unchanged.
        switch (list.get(position).type) {//类型是1为文本，2为图片，3为语音,4为视频
            case "1":
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);//不显示图片
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);//不显示语音
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);//不显示视频
                break;
            case "2":
                viewHolder.gv_item_mypublish.setVisibility(View.VISIBLE);//显示图片
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);//不显示语音
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);//不显示视频
                //加载图片
                final String imgs [];
                String url = list.get(position).url;
                if (!TextUtils.isEmpty(url)) {
                    // A comma-separated url gives one grid cell per part; for example
                    // "a.jpg,b.jpg" gives two cells, and clicking the second sends index 1 with
                    // the whole array so the pager opens on that image.
                    imgs = url.split(",");
                    // This local list shadows the adapter's field inside the block and holds only
                    // the image urls for the grid adapter.
                    List<String> list = new ArrayList<>();
                    for (String str : imgs) {
                        list.add(str);
                        LogUtils.e("str:"+str);
                    }
                    viewHolder.gv_item_mypublish.setAdapter(new GridImgAdapter(context, list));
                    viewHolder.gv_item_mypublish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, ImagePagerActivity.class); //查看大图
                            intent.putExtra("images", imgs);
                            intent.putExtra("image_index", position);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case "3":
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);//不显示图片
                viewHolder.rl_item_mypublish_audio.setVisibility(View.VISIBLE);//显示语音
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);//不显示视频
                //点击播放语音
                viewHolder.rl_item_mypublish_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracing two posts A and B: the first click on A finds tempId "-1", so
                        // isSame is false and tempId becomes A; a second click on A sets isSame
                        // true, and the handler stops the clip. A click on B while A plays stops
                        // A's animation here, while tempIv still points at A's icon.
                        if (tempId.equals(list.get(position).id)) {
                            isSame=true;
                        } else {
                            isSame=false;
                            tempId=list.get(position).id;
                        }
                        if (isPlaying && !isSame) {//如果正在播放其他语音，则停止动画
                            stopAudioAnimation();
                        }
                        //播放或下载语音
                        playAudio(list.get(position).url);
                        tempIv = viewHolder.iv_item_mypublish_voice;
                    }
                });
                // audioLong is followed by two single quotes, so a value of 12 shows as 12''.
                viewHolder.tv_item_mypublish_audio_time.setText(list.get(position).audioLong + "''");
                break;
            case "4":
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);//不显示图片
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);//不显示语音
                viewHolder.rl_vv_item_mypublish.setVisibility(View.VISIBLE);//显示视频
                viewHolder.iv_vv_item_mypublish.setVisibility(View.VISIBLE);//显示视频图片
                BitmapUtils bitmapUtils = new BitmapUtils(context);
                // Loads the video thumbnail into the image that covers the video area until the
                // row is clicked.
                bitmapUtils.display(viewHolder.iv_vv_item_mypublish, list.get(position).videoImg);

                viewHolder.rl_vv_item_mypublish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click hides the thumbnail and streams the post's url in the row's
                        // VideoView; the stopPlayback call at the top of getView ends it when the
                        // row is bound again.
                        LogUtils.e(position+list.get(position).url+"test--------------------------------");
                        //点击播放视频
                        viewHolder.iv_vv_item_mypublish.setVisibility(View.GONE);
                        viewHolder.vv_item_mypublish.setVisibility(View.VISIBLE);
                        //播放网络视频
                        viewHolder.vv_item_mypublish.setVideoPath(list.get(position).url);
                        viewHolder.vv_item_mypublish.start();
                        viewHolder.vv_item_mypublish.requestFocus();

                    }
                });
                break;
        }

        //设置用户信息 首先获取头像地址，加载头像图片
        // An empty icon sends message 2 with the row's header view, so the handler sets the default
        // picture on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread started for every bind; an icon url is passed with the
                // header view and the poster's userId to Utils.setRoundBackImgFromUrl.
                if (!TextUtils.isEmpty(list.get(position).icon)) {
                    Utils.setRoundBackImgFromUrl(context, list.get(position).icon, viewHolder.iv_item_mypublish_header, list.get(position).userId);
                } else {
                    handler.sendMessage(handler.obtainMessage(2, viewHolder.iv_item_mypublish_header));
                }
            }
        });
        thread.start();

        //点击头像查看信息
        viewHolder.iv_item_mypublish_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailInfoFocusActivity.class);
                intent.putExtra("cuserId", list.get(position).userId);
                context.startActivity(intent);
            }
        });
        viewHolder.tv_item_mypublish_name.setText(list.get(position).userName);
        viewHolder.tv_item_mypublish_time.setText(list.get(position).createTimeStr);
        viewHolder.tv_item_mypublish_content.setText(list.get(position).content);
        // zamNum and commentNum are Strings here; the praise callback parses zamNum as an int and
        // writes it back as text.
        viewHolder.tv_item_mypublish_praisenum.setText(list.get(position).zamNum);
        viewHolder.tv_item_mypublish_comment_num.setText(list.get(position).commentNum);

        //获取评论信息，直接绑定一个Adapter;有评论信息
        viewHolder.tv_item_mypublish_delete.setVisibility(View.GONE);//删除不显示
        // Comments are copied into a new list for CommunityCommentAdapter; a post with none hides
        // the nested list.
        if (list.get(position).comments.size() > 0) {
            viewHolder.lv_item_mypublish_comment.setVisibility(View.VISIBLE);
            List<CommunityBean.CommentInfo> list = new ArrayList<CommunityBean.CommentInfo>();
            list.addAll(this.list.get(position).comments);//复制一份评论列表
            viewHolder.lv_item_mypublish_comment.setAdapter(new CommunityCommentAdapter(context, list));
        } else {
            viewHolder.lv_item_mypublish_comment.setVisibility(View.GONE);
        }

        //对评论添加监听事件
        viewHolder.lv_item_mypublish_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Replying to a comment sends the post id, the commenter's userId as cuserId and
                // the comment's id as pId, while the plain comment button below sends empty
                // strings for both.
                comment(list.get(position).id, list.get(position).comments.get(pos).userId, list.get(position).comments.get(pos).id);
            }
        });

        viewHolder.tv_item_mypublish_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment(list.get(position).id, "", "");
            }
        });

        // "0" shows praise_0; any other value shows praise_1.
        if (list.get(position).isZam.equals("0")) {
            viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_0);
        } else {
            viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_1);
        }
        //点赞事件
        viewHolder.ll_item_mypublish_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求连接
                String userId = SharedPreferencesUtil.getStringData(context, "userId", null);
                String urlStr = Urls.COMMUNITY_PRAISE;
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", userId);
                params.addBodyParameter("communityId",list.get(position).id);
                // The current isZam is sent as type, and on success the callback flips it; for
                // example isZam "0" with zamNum "5" becomes "1" with "6", and clicking again goes
                // back to "0" and "5".
                params.addBodyParameter("type", list.get(position).isZam);
                httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("社区点赞请求成功:" + responseInfo.result);
                        //1200表示点赞或取消赞成功
                        ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                        if (errorCodeBean.errorCode.equals("1200")) {
                            if (list.get(position).isZam.equals("0")) {
                                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_1);
                                list.get(position).isZam = "1";
                                list.get(position).zamNum = "" + (Integer.parseInt(list.get(position).zamNum) + 1);
                            } else {
                                Toast.makeText(context, "取消赞成功", Toast.LENGTH_SHORT).show();
                                viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_0);
                                list.get(position).isZam = "0";
                                list.get(position).zamNum = "" + (Integer.parseInt(list.get(position).zamNum) - 1);
                            }
                            // Rebinding the rows redraws the changed count from the list, because
                            // the count TextView is not updated directly.
                            notifyDataSetChanged();
                        } else {
                            // Any errorCode other than "1200" leaves isZam and zamNum unchanged.
                            Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure is only logged; the row keeps its old state.
                        LogUtils.e("社区取消点赞请求失败:" + s);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * 评论文本框显示
     */
    private void comment(final String id, final String cId, final String pId) {
        // Builds the comment input dialog; the positive button posts the trimmed text with the ids
        // captured by the caller, and the negative button adds nothing to the default dismiss.
        View view = View.inflate(context, R.layout.edittext_comment, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_comment);
        //dialog创建
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseComment(editText.getText().toString().trim(), id, cId, pId);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        //dialog位置调整
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);//底部
        alertDialog.show();
        // The keyboard is requested 20 ms after show() through a Handler on the calling thread,
        // after the dialog has been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(context);//显示键盘
            }
        },
                20);

    }

    /**
     * 发布评论
     */
    private void releaseComment(String content, String id, String cId, String pId) {
        // POSTs the comment for the stored userId; a reply with errorCode "1200" shows a toast,
        // and other codes do nothing. This adapter does not add the new comment to its list.
        String userId = SharedPreferencesUtil.getStringData(context, "userId", null);
        String urlStr = Urls.COMMUNITY_COMMENT;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("communityId", id);
        params.addBodyParameter("cuserId", cId);
        params.addBodyParameter("pId", pId);
        httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区评论请求成功:" + responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                //1200表示评论发表成功
                if (errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(context, "评论发表成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区评论请求失败:" + s);
            }
        });


    }

    /**
     * 播放语音
     */
    private void playAudio(String url) {
        //判断本地文件是否下载
        File file = new File(audioSavePath(url));
        // A clip that is already cached at its save path is played without a network call;
        // otherwise it is downloaded to that same path first, so later clicks use the cached file.
        if (file.exists()) {
            tempAudio = audioSavePath(url);
            //播放音频文件
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            downLoadAudio(url);
        }
    }

    /**
     * 下载语音文件
     */
    private void downLoadAudio(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("社区录音文件下载成功:" + responseInfo.result);
                // After a download, the saved path is queued for playback the same way as a cached
                // file.
                tempAudio = audioSavePath(url);
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区录音文件下载失败:" + s);
                // A failed download only logs and shows a toast; tempAudio and the player are left
                // unchanged.
                Toast.makeText(context, "读取录音文件失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 语音下载存储路径
     */
    private String audioSavePath(String url) {
        // The cache location is the temp directory plus "/audio/" plus whatever Utils.getFileName
        // returns for the url, so urls that give the same name share one file.
        return Utils.tempFilePath(context) + "/audio/" + Utils.getFileName(url);
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the adapter. In message 1, a repeated click on the playing clip stops it; any other
     * click stops the current clip, releases the old player and prepares tempAudio synchronously
     * in a new one. A clip that has already finished has isPlaying false, so clicking it again
     * replays it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isSame && isPlaying) {
                        player.stop();
                        isPlaying = false;
                        player.reset();
                        stopAudioAnimation();
                    } else {
                        if (isPlaying) {
                            player.stop();
                            isPlaying = false;
                            player.reset();
                            stopAudioAnimation();
                        }
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(tempAudio);
                            player.prepare();
                            player.start();
                            isPlaying = true;
                            startAudioAnimation();
                            // The completion listener is attached after start() and only clears
                            // the flag and the animation; the player is kept until the next clip
                            // replaces it.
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
                case 2://设置用户头像
                    ((ImageView) msg.obj).setBackgroundResource(R.mipmap.default_header);
                    break;
            }
        }
    };

    /**
     * 开始播放语音动画
     */
    private void startAudioAnimation() {
        // Sets the animation drawable as tempIv's background, reads it back as an
        // AnimationDrawable and starts it, so the field refers to this row's instance.
        tempIv.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) tempIv.getBackground();
        animationDrawable.start();
    }

    /**
     * 停止播放语音动画
     */
    private void stopAudioAnimation() {
        // Stops the stored animation and puts the static voice_3 image back on tempIv.
        animationDrawable.stop();
        tempIv.setBackgroundResource(R.mipmap.voice_3);
    }

    /**
     * Holds the views found once per inflated row; it is stored in the row's tag and reused when
     * the row is recycled.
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
        public LinearLayout ll_item_mypublish_comment;//评论
        public ImageView iv_item_mypublish_comment;
        public TextView tv_item_mypublish_comment_num;//评论个数
        public LinearLayout ll_item_mypublish_praise;//点赞
        public ImageView iv_item_mypublish_praise;
        public TextView tv_item_mypublish_praisenum;//点赞个数
        public MyListView lv_item_mypublish_comment;//评论展示
        public TextView tv_item_mypublish_comment;//评论文本
        public VideoView vv_item_mypublish;//视频
        public RelativeLayout rl_vv_item_mypublish;//视频
        public ImageView iv_vv_item_mypublish;//视频缩略图
    }
}
