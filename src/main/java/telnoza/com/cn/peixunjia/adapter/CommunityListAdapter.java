/*
 * Binds a list of community posts to rows that show the author, time, text, like and comment
 * counts, plus an image grid, an audio clip or a video chosen by the post's type string. getView
 * reuses a ViewHolder per row and wires click handlers that read the shared list at click time,
 * not at bind time. Audio goes click → playAudio (cached file, or download first) → handler
 * message 1, which stops, replaces or toggles the single MediaPlayer field and animates the voice
 * icon kept in tempIv. Like and comment requests are POSTed with xUtils HttpUtils. On a "1200"
 * errorCode they change the shared list in place and call notifyDataSetChanged so the rows rebind.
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

import telnoza.com.cn.peixunjia.DetailInfoFocusActivity;
import telnoza.com.cn.peixunjia.ImagePagerActivity;
import telnoza.com.cn.peixunjia.MyInfoDetailActivity;
import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.CommunityBean;
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.view.MyListView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * Holds the playback state for one audio clip at a time. That state is shared by all rows, so a
 * click in one row can stop the animation started in another.
 */
public class CommunityListAdapter extends MyBaseAdapter{

    /**
     * After construction this is the very list object the caller passed. Praise and comment
     * callbacks write into it, so the caller sees those changes too.
     */
    private List<CommunityBean.CommunityInfo> list = new ArrayList<>();
    /**
     * One player for the whole list. It is null until the first clip plays, and handler message 1
     * releases it and creates a new one for each new playback.
     */
    private MediaPlayer player;
    /**
     * tempAudio is the local file path for handler message 1 to play, and it is set just before
     * that message is sent. tempId starts at "-1", so the first audio click counts as a different
     * post unless a post id is "-1".
     */
    private String tempAudio,tempId = "-1";
    /**
     * isSame is recomputed on every audio click. isPlaying is true from a successful start until a
     * stop or the completion callback. Together they decide in the handler whether a click stops
     * the clip or starts one.
     */
    private boolean isSame = false, isPlaying = false;
    /**
     * Voice icon of the row clicked last; both animation helpers draw on it.
     */
    private ImageView tempIv;
    /**
     * Kept so stopAudioAnimation can stop the drawable that startAudioAnimation began.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Stores the same list reference it hands to the base class, so both work on one list.
     */
    public CommunityListAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a fresh view looks up its children and saves the holder as its tag. A recycled view
        // reuses that holder, so every per-post setting below must be applied again on each call.
        if(convertView == null){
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
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A video played in this row stops when the row is bound again.
        viewHolder.vv_item_mypublish.stopPlayback();
        //判断显示的类型
        switch (list.get(position).type){
            // Each case sets all three media containers, because a recycled row may still have the
            // visibility of a different post type. A type that matches no case changes none of
            // them. Switching on a String needs a non-null type.
            case "1"://文字
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
                break;

            case "2"://图片
                viewHolder.gv_item_mypublish.setVisibility(View.VISIBLE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
                // The url field holds a comma-separated list. For example, "a.jpg,b.jpg" gives two
                // grid cells, and tapping the second opens the pager with image_index 1.
                String url = list.get(position).url;
                if(!TextUtils.isEmpty(url)){
                    final String[] imgs = url.split(",");
                    // This local list hides the field list until the end of the if block; the
                    // click listener uses imgs, not this list.
                    List<String> list = new ArrayList<>();
                    for(String str:imgs){
                        list.add(str);
                        LogUtils.e("str:"+str);
                    }
                    viewHolder.gv_item_mypublish.setAdapter(new GridImgAdapter(context, list));
                    viewHolder.gv_item_mypublish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putExtra("images",imgs);
                            intent.putExtra("image_index",position);
                            context.startActivity(intent);
                        }
                    });
                }
                break;

            case "3"://音频
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.VISIBLE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.GONE);
                // The listener reads list.get(position) when clicked, so it uses the post
                // currently at that index.
                viewHolder.rl_item_mypublish_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the post that was clicked last sets isSame. The handler then
                        // stops a playing clip instead of restarting it.
                        if(tempId.equals(list.get(position).id)){
                            isSame = true;
                        }else{
                            isSame = false;
                            tempId = list.get(position).id;
                        }
                        //播放音频
                        if (isPlaying && !isSame) {
                            stopAudioAnimation();
                        }
                        // Playback itself starts later from handler message 1, either at once for
                        // a cached file or after the download finishes.
                        playAudio(list.get(position).url);
                        // Messages to the handler are queued, not run inline. So by the time
                        // message 1 is handled, tempIv already holds this row's icon, and
                        // startAudioAnimation animates it.
                        tempIv = viewHolder.iv_item_mypublish_voice;
                    }
                });

                // The duration is followed by two single quotes; for example, audioLong 12 shows
                // as 12''.
                viewHolder.tv_item_mypublish_audio_time.setText(list.get(position).audioLong+"''");
                break;

            case "4"://视频
                viewHolder.gv_item_mypublish.setVisibility(View.GONE);
                viewHolder.rl_item_mypublish_audio.setVisibility(View.GONE);
                viewHolder.rl_vv_item_mypublish.setVisibility(View.VISIBLE);
                // The thumbnail is shown again on every bind, because an earlier click on this
                // recycled row may have hidden it.
                viewHolder.iv_vv_item_mypublish.setVisibility(View.VISIBLE);
                // A new BitmapUtils is created on each bind. An empty videoImg loads nothing, so
                // the image view keeps what it already shows.
                BitmapUtils bitmapUtils = new BitmapUtils(context);
                if(!TextUtils.isEmpty(list.get(position).videoImg)){
                    bitmapUtils.display(viewHolder.iv_vv_item_mypublish,list.get(position).videoImg);
                }
                viewHolder.rl_vv_item_mypublish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the thumbnail and plays the post url in the row's VideoView; the
                        // stopPlayback at the top of getView ends it on rebind.
                        LogUtils.e(position+list.get(position).url+"test--------------------------------");
                        viewHolder.iv_vv_item_mypublish.setVisibility(View.GONE);
                        viewHolder.vv_item_mypublish.setVisibility(View.VISIBLE);
                        viewHolder.vv_item_mypublish.setVideoPath(list.get(position).url);
                        viewHolder.vv_item_mypublish.start();
                        viewHolder.vv_item_mypublish.requestFocus();
                    }
                });
                break;
        }

        //用户头像
        // The avatar is resolved off the main thread. An empty icon sends message 2 with the row's
        // header view so the default picture is set by the handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-empty icon is handed to Utils.setRoundBackImgFromUrl together with the
                // header view and the author's userId.
                if(!TextUtils.isEmpty(list.get(position).icon)){
                    Utils.setRoundBackImgFromUrl(context,list.get(position).icon,viewHolder.iv_item_mypublish_header,list.get(position).userId);
                }else{
                    Message message = new Message();
                    message.what = 2;
                    message.obj = viewHolder.iv_item_mypublish_header;
                    handler.sendMessage(message);
                }
            }
        });
        // A new thread starts on every getView call, including rebinds of recycled rows.
        thread.start();

        // With no stored userId the tap does nothing. The signed-in user's own post opens
        // MyInfoDetailActivity, and any other post opens DetailInfoFocusActivity with the author
        // id as cuserId.
        viewHolder.iv_item_mypublish_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断点击的是否自己
                String userId = SharedPreferencesUtil.getStringData(context,"userId",null);
                if(!TextUtils.isEmpty(userId)){
                    if(userId.equals(list.get(position).userId)){
                        Intent intent = new Intent(context,MyInfoDetailActivity.class);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context,DetailInfoFocusActivity.class);
                        intent.putExtra("cuserId",list.get(position).userId);
                        context.startActivity(intent);
                    }
                }
            }
        });

        //用户名
        viewHolder.tv_item_mypublish_name.setText(list.get(position).userName);
        //时间
        viewHolder.tv_item_mypublish_time.setText(list.get(position).createTimeStr);
        //内容
        viewHolder.tv_item_mypublish_content.setText(list.get(position).content);

        //点赞数
        viewHolder.tv_item_mypublish_praisenum.setText(list.get(position).zamNum);
        //评论数
        viewHolder.tv_item_mypublish_comment_num.setText(list.get(position).commentNum);

        // The delete control is hidden in every row this adapter binds.
        viewHolder.tv_item_mypublish_delete.setVisibility(View.GONE);

        // Unlike the header tap, a name tap opens DetailInfoFocusActivity even for the user's own
        // posts and without checking for a stored userId.
        viewHolder.tv_item_mypublish_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DetailInfoFocusActivity.class);
                intent.putExtra("cuserId",list.get(position).userId);
                context.startActivity(intent);
            }
        });

        //评论
        if(list.get(position).comments.size() > 0){
            // The nested list gets its own copy of the comments; the reply added by releaseComment
            // reaches it through the rebind that notifyDataSetChanged triggers. comments must be
            // non-null.
            viewHolder.lv_item_mypublish_comment.setVisibility(View.VISIBLE);
            List<CommunityBean.CommentInfo> commentInfos = new ArrayList<>();
            commentInfos.addAll(list.get(position).comments);
            viewHolder.lv_item_mypublish_comment.setAdapter(new CommunityCommentAdapter(context,commentInfos));
        }else{
            viewHolder.lv_item_mypublish_comment.setVisibility(View.GONE);
        }

        // Tapping comment pos starts a reply to it, passing its author id as cId and its own id as
        // pId. The listener is set even while the list is hidden.
        viewHolder.lv_item_mypublish_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                comment(list.get(position).id, list.get(position).comments.get(pos).userId, list.get(position).comments.get(pos).id);
            }
        });

        // A top-level comment on the post, with empty cId and pId.
        viewHolder.tv_item_mypublish_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment(list.get(position).id,"","");
            }
        });

        //点赞
        String praiseStatus = list.get(position).isZam;
        // Only "0" shows praise_0; any other value, including an empty string, shows praise_1. A
        // null isZam throws here.
        if(praiseStatus.equals("0")){
            viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_0);
        }else{
            viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_1);
        }
        viewHolder.ll_item_mypublish_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request sends the current isZam as type, read when the user taps.
                final String userId = SharedPreferencesUtil.getStringData(context,"userId",null);
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", userId);
                params.addBodyParameter("communityId",list.get(position).id);
                params.addBodyParameter("type",list.get(position).isZam);
                httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_PRAISE, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("社区点赞请求成功:"+responseInfo.result);
                        ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                        // Only errorCode "1200" changes anything. isZam flips and zamNum moves by
                        // one: for example, "0" and "5" become "1" and "6", and tapping again
                        // turns "1" and "6" back into "0" and "5".
                        if(errorCodeBean.errorCode.equals("1200")){
                            if(list.get(position).isZam.equals("0")){//点赞
                                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_1);
                                list.get(position).isZam = "1";
                                // Integer.parseInt throws NumberFormatException if zamNum is not a
                                // whole number.
                                int praiseNum = Integer.parseInt(list.get(position).zamNum);
                                praiseNum += 1;
                                list.get(position).zamNum = ""+praiseNum;
                            }else{//取消点赞
                                Toast.makeText(context, "取消赞成功", Toast.LENGTH_SHORT).show();
                                viewHolder.iv_item_mypublish_praise.setBackgroundResource(R.mipmap.praise_0);
                                list.get(position).isZam = "0";
                                int praiseNum = Integer.parseInt(list.get(position).zamNum);
                                praiseNum -= 1;
                                list.get(position).zamNum = ""+praiseNum;
                            }
                            // The rebind redraws the count text from the updated zamNum.
                            notifyDataSetChanged();
                        }else{
                            Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request only logs, so the icon and the counts stay as they
                        // were.
                        LogUtils.e("社区取消点赞请求失败:"+s);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Handles message 1, which plays or toggles audio, and message 2, which sets the default
     * avatar. It is the target of both the worker threads and the audio callbacks.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://语音
                    // A second click on the playing post stops it and nothing restarts. A third
                    // click finds isPlaying false and takes the else branch, so the clip plays
                    // again from the start.
                    if (isSame && isPlaying) {
                        player.stop();
                        isPlaying = false;
                        player.reset();
                        stopAudioAnimation();
                    } else {
                        // Another post's clip is still playing, so it is stopped and reset before
                        // the new one begins.
                        if(isPlaying){
                            player.stop();
                            isPlaying = false;
                            player.reset();
                            stopAudioAnimation();
                        }
                        // The previous player is released before a new instance replaces it.
                        if (player != null) {
                            player.release();
                        }
                        // Every playback gets a fresh player. prepare() runs synchronously on the
                        // local file at tempAudio.
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(tempAudio);
                            player.prepare();
                            player.start();

                            // Set only after start() returns. An IOException above skips it,
                            // leaving isPlaying false and the icon still.
                            isPlaying = true;
                            startAudioAnimation();
                            //播放完成回调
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
                    // obj is the header view of the row whose worker thread sent this message.
                    ((ImageView) msg.obj).setBackgroundResource(R.mipmap.default_header);
                    break;
            }
        }
    };

    /**
     * Opens a dialog with one text field, placed at the bottom of the window. id is the post, cId
     * the author being answered and pId the comment being answered, and both are empty for a
     * top-level comment. Confirm sends the trimmed text to releaseComment; cancel only closes the
     * dialog.
     */
    private void comment(final String id, final String cId, final String pId){
        View view = View.inflate(context, R.layout.edittext_comment, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_comment);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                releaseComment(editText.getText().toString().trim(),id, cId, pId);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        alertDialog.show();

        // Runs after show() has been called, 20 ms later, on the thread that opened the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(context);
            }
        }, 20);
    }

    /**
     * POSTs the comment. On errorCode "1200" it adds a local copy to the matching post so the
     * comment appears without reloading the list.
     */
    private void releaseComment(final String content, final String id, final String cId, final String pId){
        final String userId = SharedPreferencesUtil.getStringData(context, "userId", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("content",content);
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("communityId",id);
        params.addBodyParameter("cuserId",cId);
        params.addBodyParameter("pId",pId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_COMMENT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区评论请求成功:"+responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                // The comment is added to the row only when the server took it.
                if(!errorCodeBean.errorCode.equals("1200")){
                    return;
                }
                 /*
                 实时刷新评论内容
                  */
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).id.equals(id)){
                        //用户名
                        String name;
                        // The nickname is used when it is non-empty; otherwise userName is used,
                        // which may itself be null.
                        String userNickName = SharedPreferencesUtil.getStringData(context, "userNickName", null);
                        String userName = SharedPreferencesUtil.getStringData(context, "userName", null);
                        if(!TextUtils.isEmpty(userNickName)){
                            name = userNickName;
                        }else{
                            name = userName;
                        }
                        // CommentInfo is an inner class, so it needs an enclosing CommunityBean
                        // instance to be created.
                        CommunityBean.CommentInfo commentInfo = new CommunityBean().new CommentInfo();
                        commentInfo.content = content;
                        commentInfo.userName = name;
                        commentInfo.userId = userId;

                        // For a reply, cUserName takes the name of the first existing comment
                        // whose userId equals cId. When no comment matches, cUserName is left
                        // unset.
                        if(list.get(i).comments.size() > 0){
                            for(int j=0;j<list.get(i).comments.size();j++){
                                // cUserName comes from the first comment of this post whose userId
                                // equals cId. Each comment's userId must be non-null.
                                if(list.get(i).comments.get(j).userId.equals(cId)){
                                    commentInfo.cUserName = list.get(i).comments.get(j).userName;
                                    break;
                                }
                            }
                        }
                        list.get(i).comments.add(commentInfo);
                        break;
                    }
                }
                // Rebinding builds a new CommunityCommentAdapter from the updated comments, so the
                // new entry shows up.
                notifyDataSetChanged();
                Toast.makeText(context, "评论发表成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only logs; the list is not changed.
                LogUtils.e("社区评论请求失败:"+s);
            }
        });
    }

    //播放
    private void playAudio(String url) {
        // A clip is downloaded once to its cache path, so later clicks on the same url play the
        // local file directly.
        File file = new File(audioSavePath(url));
        if (file.exists()) {//判断文件是否存在
            tempAudio = audioSavePath(url);
            android.os.Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            //下载录音文件
            downLoadAudio(url);
        }
    }

    private void downLoadAudio(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        // The file is saved to the same path playAudio checks. On success tempAudio is set and
        // message 1 is sent, just as on the cached path.
        httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("社区录音文件下载成功:"+responseInfo.result);
                tempAudio = audioSavePath(url);
                android.os.Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区录音文件下载失败:"+s);
                // On failure nothing plays and the click state set in the row's listener stays as
                // it is.
                Toast.makeText(context, "读取录音文件失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs tempIv to be set by an audio click first. It replaces the icon's background with the
     * animation and starts it.
     */
    private void startAudioAnimation() {
        tempIv.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) tempIv.getBackground();
        animationDrawable.start();
    }

    /**
     * Needs startAudioAnimation to have run at least once, since animationDrawable is null before
     * that. It restores the still voice_3 icon.
     */
    private void stopAudioAnimation() {
        animationDrawable.stop();
        tempIv.setBackgroundResource(R.mipmap.voice_3);
    }

    /**
     * Urls for which Utils.getFileName returns the same name map to one cached file under the
     * audio folder of Utils.tempFilePath.
     */
    private String audioSavePath(String url) {
        return Utils.tempFilePath(context) + "/audio/" + Utils.getFileName(url);
    }

    /**
     * Views of one row, looked up once per inflated view and kept as that view's tag.
     */
    public class ViewHolder{
        public ImageView iv_item_mypublish_header;
        public TextView tv_item_mypublish_name;
        public TextView tv_item_mypublish_time;
        public TextView tv_item_mypublish_delete;
        public TextView tv_item_mypublish_content;

        //图片
        public MyGridView gv_item_mypublish;

        //音频
        public RelativeLayout rl_item_mypublish_audio;
        public ImageView iv_item_mypublish_voice;
        public TextView tv_item_mypublish_audio_time;

        //评论按钮和评论数
        public LinearLayout ll_item_mypublish_comment;
        public ImageView iv_item_mypublish_comment;
        public TextView tv_item_mypublish_comment_num;

        //点赞按钮和点赞数
        public LinearLayout ll_item_mypublish_praise;
        public ImageView iv_item_mypublish_praise;
        public TextView tv_item_mypublish_praisenum;

        //评论内容
        public MyListView lv_item_mypublish_comment;
        public TextView tv_item_mypublish_comment;

        //视频
        public VideoView vv_item_mypublish;
        public RelativeLayout rl_vv_item_mypublish;
        public ImageView iv_vv_item_mypublish;
    }
}
