/*
 * Shows another user's profile and their latest posted item, and lets the viewer follow, unfollow
 * or open a private chat with them. getData posts both user IDs, parses the reply, and fills the
 * header and one content area from the first data element, picking the area by its type. Clicks on
 * the follow, voice and video views read that same element from lists, so they do nothing until a
 * reply has arrived. Audio comes from a cached temp file or is downloaded first; either way a
 * handler message then toggles a MediaPlayer, and a frame animation runs meanwhile. The activity
 * also serves RongIM's user-info lookups for the two people in the chat.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lidroid.xutils.BitmapUtils;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.CommenBean;
import telnoza.com.cn.trainer.bean.FocusDetailBean;
import telnoza.com.cn.trainer.bean.MyFocusBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.ImagePagerActivity;

/**
 * Implements RongIM.UserInfoProvider and registers itself in onCreate, so the chat UI asks this
 * activity for the names and icons of the two chat users.
 */
public class DetailInfoFocusActivity extends Activity implements RongIM.UserInfoProvider {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.bt_focus)
    private Button bt_focus;//关注
    @ViewInject(R.id.mgv_myfocus)
    private MyGridView mgv_myfocus;// 照片详情九宫格
    @ViewInject(R.id.iv_voicemyfocus)
    private ImageView iv_voicemyfocus;//详情声音图片
    @ViewInject(R.id.rl_voicemyfocus)
    private RelativeLayout rl_voicemyfocus;//详情声音布局
    @ViewInject(R.id.vv_mysending_video)
    private VideoView vv_mysending_video;//详情视频播放
    @ViewInject(R.id.tv_voicetime)
    private TextView tv_voicetime;//详情界面语音时间
    @ViewInject(R.id.iv_foucshead)
    private ImageView iv_foucshead;//详情头像
    @ViewInject(R.id.tv_foucsname)
    private TextView tv_foucsname;//详情姓名
    @ViewInject(R.id.tv_schoolname)
    private TextView tv_schoolname;//详情学校名
    @ViewInject(R.id.tv_positionname)
    private TextView tv_positionname;//详情职位
    @ViewInject(R.id.tv_workyearname)
    private TextView tv_workyearname;//详情工作年限
    @ViewInject(R.id.tv_sexname)
    private TextView tv_sexname;//详情性别
    @ViewInject(R.id.tv_myfocus)
    private TextView tv_myfocus;//发布内容
    @ViewInject(R.id.rl_mysending_video)
    private RelativeLayout rl_mysending_video;//视频布局
    @ViewInject(R.id.ll_foucshead)
    private LinearLayout ll_foucshead;//头像部分
    @ViewInject(R.id.iv_mysending_video)
    private ImageView iv_mysending_video;//视频图片
    @ViewInject(R.id.iv_canclefocus)
    private ImageView iv_canclefocus;//取消关注
    /**
     * Filled from the detail reply; only element 0 is ever read. It starts empty and is emptied
     * again after a follow, and the click handlers skip their work while it is empty.
     */
    private List<FocusDetailBean.FocusItem> lists = new ArrayList<FocusDetailBean.FocusItem>();
    private FocusDetailBean focusDetailBean;
    /**
     * Built anew for each playback and released before the next one; isPlaying records whether it
     * is currently sounding.
     */
    private MediaPlayer player;
    private boolean isPlaying = false;
    /**
     * Local path of the audio to play. It is set just before message 1 is sent to the handler.
     */
    private String tempAudioFile = null;//临时文件地址
    /**
     * Assigned in voicePlayAnimation; stopVoiceAnimation uses it, so that must run first.
     */
    private AnimationDrawable animationDrawable;//动画
    private BitmapUtils bitmapUtils;//加载图片
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Side length of each photo grid cell, computed in onCreate and used by MyGridViewAdapter.
     */
    private int imgWidth;//单张图片宽度
    private String userId;//登陆者ID
    /**
     * Comes from the launching intent; the chat branch overwrites it with the userId from the
     * detail reply before opening the conversation.
     */
    private String cuserId;//对方ID
    private Intent intent;//点击私信后的跳转
    private String username;//登陆者姓名
    private String cusername;//对方姓名
    private String usericon;//登陆者头像
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detailfocus);
        MyApplication.getInstance().addActivity(this);//将Activity添加到Activity管理器中
        ViewUtils.inject(this);
        // The stored screen width falls back to "720" and is parsed as an int, so a non-numeric
        // stored value would throw here.
        String screenWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "screenWidth", "720");
        int sWidth = Integer.parseInt(screenWidth);
        int tempInt = 0;
        // The offset grows with the screen width. For 720 the first two tests fail and the third
        // passes, so tempInt is 55 and imgWidth is 720/4-55 = 125. For 480 it is 480/4-45 = 75.
        // Widths above 1080 keep 0, so 1440 gives 360.
        if (sWidth <= 480) {
            tempInt = 45;
        } else if (sWidth < 720) {
            tempInt = 50;
        } else if (sWidth <= 1080) {
            tempInt = 55;
        }
        imgWidth = sWidth / 4 - tempInt;
        bitmapUtils = new BitmapUtils(getApplicationContext());
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        username = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
        usericon = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", null);
        cuserId = getIntent().getStringExtra("cuserId");
        // Must run before any conversation opens, so RongIM calls getUserInfo for the
        // participants.
        RongIM.setUserInfoProvider(this, true);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("详细资料");
        // A result of 0 is treated as offline; no request is sent and the screen stays unfilled.
        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            Toast.makeText(this, "网络异常，请检查连接！", Toast.LENGTH_SHORT).show();
        } else {
            getData();
        }
    }
    /**
     * Asks the server for the detail of cuserId as seen by userId, then fills the views on the
     * main thread when the callback runs. It is also called again after a successful follow to
     * refresh the flag and buttons.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("cuserId", cuserId);
        params.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_FOCUSDETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(responseInfo.result+"------------"+cuserId+"---------"+userId);
                focusDetailBean = GsonUtil.jsonToBean(responseInfo.result, FocusDetailBean.class);
                // Only errorCode "1200" fills the screen; any other code leaves the views as they
                // were.
                if (focusDetailBean.errorCode.equals("1200")) {
                    lists = new ArrayList<FocusDetailBean.FocusItem>();
                    // A fresh list replaces the old one, so repeated calls never stack up entries.
                    // lists.get(0) below requires data to have at least one element.
                    lists.addAll(focusDetailBean.data);
                    // An empty icon falls back to a bundled default header image.
                    if (TextUtils.isEmpty(lists.get(0).icon)) {
                        bitmapUtils.display(ll_foucshead, "assets/default_header.png");
                    } else {
                        bitmapUtils.display(ll_foucshead, lists.get(0).icon);
                    }
                    tv_foucsname.setText(lists.get(0).nickName);
                    tv_schoolname.setText(lists.get(0).school);
                    tv_positionname.setText(lists.get(0).post);
                    tv_workyearname.setText(lists.get(0).jobYear);//工作年限
                    // Flag "0" means not yet followed, so the button follows. Any other value
                    // turns the button into a message button and reveals the unfollow icon.
                    if(lists.get(0).flag.equals("0")){
                        bt_focus.setText("+关注");
                    }else{
                        bt_focus.setText("发送消息");
                        iv_canclefocus.setVisibility(View.VISIBLE);
                    }
                    // "0" shows male; every other value, including empty, shows female.
                    if (lists.get(0).sex.equals("0")) {
                        tv_sexname.setText("男");
                    } else {
                        tv_sexname.setText("女");
                    }
                    // Only one content area is made visible; a type other than 1 to 4 leaves all
                    // of them hidden.
                    if (lists.get(0).type == 1) {//文字
                        tv_myfocus.setVisibility(View.VISIBLE);
                        tv_myfocus.setText(lists.get(0).content);
                    } else if (lists.get(0).type == 2) {//照片
                        if (!TextUtils.isEmpty(focusDetailBean.data.get(0).newUrl)) {
                            // newUrl holds comma-separated image URLs, so "a.jpg,b.jpg" becomes
                            // two grid cells. The same array goes to the pager along with the
                            // tapped position.
                            final String[] imgs = focusDetailBean.data.get(0).newUrl.split(",");
                            List<String> imageslist = new ArrayList<String>();
                            for (String img : imgs) {
                                imageslist.add(img);
                            }
                            myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(), imageslist);
                            mgv_myfocus.setAdapter(myGridViewAdapter);
                            mgv_myfocus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                                    intent.putExtra("images", imgs);
                                    intent.putExtra("image_index", position);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else if (lists.get(0).type == 3) {//声音
                        // Only the voice controls are shown here; the audio itself is fetched when
                        // rl_voicemyfocus is tapped.
                        rl_voicemyfocus.setVisibility(View.VISIBLE);
                        tv_voicetime.setVisibility(View.VISIBLE);
                    } else if (lists.get(0).type == 4) {//视频
                        iv_mysending_video.setVisibility(View.VISIBLE);
                        rl_mysending_video.setVisibility(View.VISIBLE);
                        // The thumbnail is loaded only when a preview URL exists; the view is
                        // shown either way.
                        if (!TextUtils.isEmpty(lists.get(0).videoImg)) {
                            bitmapUtils.display(iv_mysending_video, lists.get(0).videoImg);
                        }
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * xUtils binds this method to the five listed view IDs, and the switch dispatches on the
     * clicked ID.
     */
    @OnClick({R.id.iv_back, R.id.bt_focus, R.id.rl_voicemyfocus,R.id.rl_mysending_video,R.id.iv_canclefocus})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.rl_voicemyfocus: //播放声音
                if (lists.isEmpty()) {//数据返回前不可点击
                    break;
                }
                // For a voice post newUrl is the audio URL, which playAudio maps to a cached file
                // name.
                String audioString = lists.get(0).newUrl;
                playAudio(audioString);
                // This runs before the queued handler message is processed. On a second tap while
                // playing, the animation restarts here, and then the handler stops both playback
                // and the animation.
                voicePlayAnimation();
                break;
            case R.id.rl_mysending_video: //点击播放视频
                if (lists.isEmpty()) {
                    break;
                }
                // The thumbnail is swapped for the VideoView, which streams newUrl directly with
                // no local cache.
                iv_mysending_video.setVisibility(View.GONE);
                vv_mysending_video.setVisibility(View.VISIBLE);
                vv_mysending_video.setVideoPath(lists.get(0).newUrl);
                vv_mysending_video.start();
                vv_mysending_video.requestFocus();
                break;
            case R.id.bt_focus: // 添加关注或发送消息
                if (lists.isEmpty()) {
                    break;
                }
                // Type "1" follows and type "2" unfollows, both on the same endpoint. After a
                // successful follow the button and icon change at once, before the refresh.
                if(lists.get(0).flag.equals("0")) {
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userId", userId);
                    params.addBodyParameter("cuserId", cuserId);
                    params.addBodyParameter("type", "1");
                    httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CANCLE_MY_FOCUSDETAIL, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
                            if(commenBean.errorCode.equals("1200")){
                                bt_focus.setText("发送消息");
                                iv_canclefocus.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(),"关注成功",Toast.LENGTH_SHORT).show();
                                // Emptying lists blocks clicks until getData refills it with the
                                // updated flag.
                                lists.clear();
                                getData();    //重新请求数据以刷新界面
                            }
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }else{
                    HttpUtils httpUtils=new HttpUtils();
                    RequestParams params=new RequestParams();
                    // Looks up the logged-in user's own record to refresh the icon that
                    // getUserInfo later hands to RongIM.
                    params.addBodyParameter("id",userId);
                    httpUtils.send(HttpRequest.HttpMethod.POST, Urls.QUERYINFO_BYID, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e("------"+responseInfo.result);
                            MyFocusBean myFocusBean=GsonUtil.jsonToBean(responseInfo.result,MyFocusBean.class);
                            if(myFocusBean.errorCode.equals("1200")){
                                // The refreshed icon is also saved, so onCreate reads it on the
                                // next visit.
                                usericon= myFocusBean.icon;//取出登陆者头像
                                SharedPreferencesUtil.saveStringData(getApplicationContext(),"userHeader",usericon);
                            }
                            //获取对方信息
                            cuserId= String.valueOf(lists.get(0).userId);
                            cusername=lists.get(0).nickName;
                            // 聊天开始页面跳转
                            Uri uri = Uri.parse("rong://"
                                    + getApplicationContext().getApplicationInfo().packageName).buildUpon()
                                    .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                    .appendQueryParameter("title",cusername).appendQueryParameter("targetId", cuserId).build();
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            // The activity is started from the application context, so a new-task
                            // flag is needed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }
                break;
            case R.id.iv_canclefocus: //取消关注
                // Only the positive button sends the unfollow request; on "1200" the screen
                // closes, and "取消" just dismisses the dialog.
                new AlertDialog.Builder(DetailInfoFocusActivity.this).setTitle("温馨提示")
                        .setMessage("取消关注后将不能再发送消息？")
                        .setPositiveButton("不再关注", new DialogInterface.OnClickListener() {// 设置确定按钮
                            public void onClick(DialogInterface dialog, int which) {
                                HttpUtils httpUtils=new HttpUtils();
                                RequestParams params=new RequestParams();
                                params.addBodyParameter("userId",userId);
                                params.addBodyParameter("cuserId",cuserId);
                                params.addBodyParameter("type","2");
                                httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CANCLE_MY_FOCUSDETAIL, params, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
                                        if(commenBean.errorCode.equals("1200")){
                                            finish();
                                            Toast.makeText(getApplicationContext(),"已取消关注",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    @Override
                                    public void onFailure(HttpException e, String s) {

                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }
    /**
     * Sets the animated drawable as the icon background and starts it; the icon goes back to a
     * still frame only through stopVoiceAnimation.
     */
    public void voicePlayAnimation() {
        iv_voicemyfocus.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) iv_voicemyfocus
                .getBackground();
        animationDrawable.start();
    }
    /**
     * The cache path is tempFilePath + "/" + file name from the URL. A hit plays at once through
     * the handler; a miss downloads to that same path first.
     */
    public void playAudio(final String audioUrl) {
        File file = new File(Utils.tempFilePath(getApplicationContext()) + "/" + Utils.getFileName(audioUrl));
        if (file.exists()) {
            tempAudioFile = Utils.tempFilePath(getApplicationContext()) + "/"
                    + Utils.getFileName(audioUrl);
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            LogUtils.i("audioUrl:" + audioUrl);
            downLoadAudio(audioUrl);
        }
    }
    /**
     * Downloads to audioSavePath(url), so a finished file is a cache hit in playAudio the next
     * time.
     */
    public void downLoadAudio(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, audioSavePath(url), true,
                new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Same handoff as the cached branch: record the path, then let the handler
                        // toggle playback.
                        tempAudioFile = audioSavePath(url);
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Stops the animation that OnClick started before the download.
                        stopVoiceAnimation();
                        Toast.makeText(getApplicationContext(),
                                "读取录音文件失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Must produce the same path as playAudio's cache check, or downloaded files would never be
     * reused.
     */
    public String audioSavePath(String audioUrl) {
        return Utils.tempFilePath(getApplicationContext()) + "/"
                + Utils.getFileName(audioUrl);
    }
    /**
     * Created on the main thread as an activity field, so its messages run on the UI thread.
     * Message 1 toggles: if audio is playing it stops; otherwise it starts tempAudioFile.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Stop, then reset, returns the player to idle; the next start releases it and
                    // builds a new one.
                    if (isPlaying) {
                        player.stop();
                        isPlaying = false;
                        player.reset();
                        stopVoiceAnimation();
                    } else {
                        if (isPlaying) {
                            player.stop();
                            isPlaying = false;
                            player.reset();
                        }
                        // The previous instance is released before a new player is made, so only
                        // one holds native resources at a time.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            // The flag is set before the calls that can throw, so the catch can
                            // clear it again. prepare() is synchronous and works here because the
                            // source is a local file.
                            isPlaying = true;
                            player.setDataSource(tempAudioFile);
                            player.prepare();
                            player.start();
                            // On natural completion the flag is cleared, so the next tap starts
                            // playback instead of trying to stop it.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    isPlaying = false;
                                    stopVoiceAnimation();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            isPlaying = false;
                            stopVoiceAnimation();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Stops the frame animation and restores the static voice icon. It needs animationDrawable to
     * have been set by voicePlayAnimation.
     */
    private void stopVoiceAnimation() {
        animationDrawable.stop();
        iv_voicemyfocus.setBackgroundResource(R.mipmap.voice_3);
    }
    /**
     * Photo grid adapter over the split URL list. Each new cell is an ImageView imgWidth wide and
     * 15 px shorter, for example 125 x 110 on a 720-wide screen. Recycled cells are reused, and
     * only their image is reloaded.
     */
    public class MyGridViewAdapter extends MyBaseAdapter<String> {
        public MyGridViewAdapter(Context context, List<String> list) {
            super(context, list);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView=null;
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth - 15));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                imageView = (ImageView) convertView;
            }
            bitmapUtils.display(imageView, list.get(position));
            return imageView;
        }
    }
    /**
     * Answers RongIM lookups for the two chat users: the other user gets the nickname and icon set
     * on the chat path, the logged-in user gets the stored name and icon, and any other ID gets
     * null.
     */
    @Override
    public UserInfo getUserInfo(String id) {//融云获取用户信息
        if(cuserId.equals(id)){
            return new UserInfo(cuserId,cusername, Uri.parse(lists.get(0).icon));
        }else if(userId.equals(id)){
            return new UserInfo(userId,username, Uri.parse(usericon));
        }else {
            return null;
        }
    }
}
