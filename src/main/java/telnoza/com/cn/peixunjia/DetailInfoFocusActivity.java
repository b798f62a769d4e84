/*
 * Shows another user's profile, whose id comes from the "cuserId" extra, as seen by the logged-in
 * user. One POST fetches it, and the first result item fills the header and one content block.
 * Taps then act on that same first item: opening the publish screen, playing its voice clip
 * through a download-and-cache step and a Handler toggle, playing its video, or following,
 * unfollowing and opening a RongIM private chat. The activity is also RongIM's user-info provider,
 * answering from fields filled in onCreate and the send-message flow. The field lists is the
 * shared state: it starts empty, getData refills it, a follow clears it, and the publish, voice,
 * video and focus taps check it before reading.
 */
package telnoza.com.cn.peixunjia;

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
import telnoza.com.cn.peixunjia.bean.CommenBean;
import telnoza.com.cn.peixunjia.bean.FocusDetailBean;
import telnoza.com.cn.peixunjia.bean.MyFocusBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * Implements RongIM.UserInfoProvider so that onCreate can register this activity and RongIM can
 * call getUserInfo.
 */
public class DetailInfoFocusActivity extends Activity implements RongIM.UserInfoProvider {

    /**
     * Id of the viewed user, read from the launching intent and replaced by the first item's
     * userId when the send-message flow runs.
     */
    private String cuserId;
    /**
     * Shared by the click branches that launch other screens; each branch assigns it before use.
     */
    private Intent intent;

    private String userId;
    private BitmapUtils bitmapUtils;
    /**
     * Starts empty so the isEmpty checks in OnClick hold before any answer arrives; getData swaps
     * in a new list on each successful answer, so a refetch never appends duplicates.
     */
    private List<FocusDetailBean.FocusItem> lists = new ArrayList<FocusDetailBean.FocusItem>();
    private FocusDetailBean focusDetailBean;
    /**
     * Followed user's name and icon as given to getUserInfo, set only in the send-message flow.
     */
    private String cusername;
    private String cusericon;

    @ViewInject(R.id.iv_foucshead)
    private ImageView iv_foucshead;
    @ViewInject(R.id.tv_foucsname)
    private TextView tv_foucsname;
    @ViewInject(R.id.tv_schoolname)
    private TextView tv_schoolname;
    @ViewInject(R.id.tv_positionname)
    private TextView tv_positionname;
    @ViewInject(R.id.tv_workyearname)
    private TextView tv_workyearname;
    @ViewInject(R.id.bt_focus)
    private Button bt_focus;   //关注按钮
    @ViewInject(R.id.iv_canclefocus)
    private ImageView iv_canclefocus;  //取消关注按钮
    @ViewInject(R.id.ll_foucshead)
    private LinearLayout ll_foucshead;  //用户头像
    @ViewInject(R.id.tv_myfocus)
    private TextView tv_myfocus;       //你关注的文字消息
    @ViewInject(R.id.rl_focus_publish)
    private RelativeLayout rl_focus_publish;         //点击“对他发布内容”进入发布界面
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.mgv_myfocus)
    private MyGridView mgv_myfocus;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Side length in pixels of one grid image, derived from the saved screen width in onCreate and
     * read by MyGridViewAdapter.
     */
    private int imgWidth;
    @ViewInject(R.id.tv_sexname)
    private TextView tv_sexname;
    @ViewInject(R.id.rl_mysending_video)
    private RelativeLayout rl_mysending_video;
    @ViewInject(R.id.iv_mysending_video)
    private ImageView iv_mysending_video;
    @ViewInject(R.id.vv_mysending_video)
    private VideoView vv_mysending_video;
    //声音
    @ViewInject(R.id.rl_voicemyfocus)
    private RelativeLayout rl_voicemyfocus;
    @ViewInject(R.id.iv_voicemyfocus)
    private ImageView iv_voicemyfocus;
    @ViewInject(R.id.tv_voicetime)
    private TextView tv_voicetime;
    private AnimationDrawable animationDrawable;       //播放语音动画
    /**
     * Created anew for each start and released before being replaced; null until the first clip
     * plays.
     */
    private MediaPlayer player;
    /**
     * True from just before a clip starts until it completes, fails or is stopped; message 1 reads
     * it to choose between stopping and starting.
     */
    private boolean isPlaying = false;
    /**
     * Local path of the clip to play; it must be set before message 1 is sent to handler.
     */
    private String tempAudioFile = null;

    /**
     * Logged-in user's name and icon, read once in onCreate for getUserInfo.
     */
    private String username;
    private String usericon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detailfocus);
        MyApplication.getInstance().addActivity(this);
        // Fills the @ViewInject fields and binds OnClick to its listed ids, so it must run after
        // setContentView and before any view field is touched.
        ViewUtils.inject(this);

        // The width defaults to "720" when nothing was saved.
        String screenWidth=SharedPreferencesUtil.getStringData(getApplicationContext(),"screenWidth","720");
        int sWidth = Integer.parseInt(screenWidth);
        int tempInt = 0;
        if (sWidth <= 480) {
            tempInt = 45;
        } else if (sWidth < 720) {
            tempInt = 50;
        } else if (sWidth <= 1080) {
            tempInt = 55;
        }
        // Worked example: 720 is not <=480 and not <720 but is <=1080, so tempInt is 55 and
        // imgWidth is 720/4 - 55 = 125; 480 gives 120 - 45 = 75, and widths above 1080 subtract
        // nothing, so 1440 gives 360.
        imgWidth = sWidth / 4 - tempInt;

        // One BitmapUtils serves the header, the video thumbnail and every grid cell.
        bitmapUtils = new BitmapUtils(getApplicationContext());

        //从本地读取当前用户信息（userId，username，userHeader）
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        username = SharedPreferencesUtil.getStringData(getApplicationContext(), "userName", null);
        usericon = SharedPreferencesUtil.getStringData(getApplicationContext(), "userHeader", "");

        cuserId = getIntent().getStringExtra("cuserId");
        //注册融云用户信息提供者，供会话界面获取用户信息
        RongIM.setUserInfoProvider(this, true);

        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("详细资料");

        // 0 means no connection. In that case nothing is fetched, and lists stays empty.
        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            Toast.makeText(DetailInfoFocusActivity.this,"网络异常，请检查连接！", Toast.LENGTH_SHORT).show();
        } else {
            getData();
        }
    }

    /**
     * Posts the viewed and logged-in ids. On errorCode "1200" it fills the screen from the first
     * returned item; any other code leaves the screen untouched, and a network failure only shows
     * a toast. The answer arrives later on the callback, so lists stays empty until then.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("cuserId", cuserId);
        params.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_FOCUSDETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(responseInfo.result + "------------" + cuserId + "---------" + userId);
                focusDetailBean = GsonUtil.jsonToBean(responseInfo.result, FocusDetailBean.class);
                String code = focusDetailBean.errorCode;  //返回的状态码
                if (code.equals("1200")) {
                    lists = new ArrayList<FocusDetailBean.FocusItem>();
                    lists.addAll(focusDetailBean.data);
                    // An empty icon falls back to the default header bundled in assets.
                    if (TextUtils.isEmpty(lists.get(0).icon)) {
                        bitmapUtils.display(ll_foucshead, "assets/default_header.png");
                    } else {
                        bitmapUtils.display(ll_foucshead, lists.get(0).icon);
                    }

                    tv_foucsname.setText(lists.get(0).nickName);
                    tv_schoolname.setText(lists.get(0).school);
                    tv_positionname.setText(lists.get(0).post);
                    tv_workyearname.setText(lists.get(0).jobYear);

                    // flag "0" means not yet followed, so the button offers "+关注"; any other value
                    // shows "发送消息" and reveals the unfollow icon. OnClick reads the same flag to
                    // choose which request to send.
                    if (lists.get(0).flag.equals("0")) {
                        bt_focus.setText("+关注");
                    } else {
                        bt_focus.setText("发送消息");
                        iv_canclefocus.setVisibility(View.VISIBLE);
                    }

                    // "0" shows 男 and any other value shows 女.
                    if (lists.get(0).sex.equals("0")) {
                        tv_sexname.setText("男");
                    } else {
                        tv_sexname.setText("女");
                    }
                    //1只显示文字    2只显示多图片  3只显示语音   4只显示视频
                    if (lists.get(0).type == 1) {
                        tv_myfocus.setVisibility(View.VISIBLE);
                        tv_myfocus.setText(lists.get(0).content);
                    } else if (lists.get(0).type == 2) {
                        if (!TextUtils.isEmpty(focusDetailBean.data.get(0).newUrl)) {
                            // newUrl holds comma-separated image addresses, so "a.jpg,b.jpg" gives
                            // two grid cells. imgs is final so the click listener can hand the
                            // whole array on.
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
                                    // The pager receives every image plus the tapped position as
                                    // its starting index.
                                    Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                                    intent.putExtra("images",imgs);
                                    intent.putExtra("image_index", position);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else if (lists.get(0).type == 3) {
                        // Only the voice row is shown here; the clip itself is fetched or read
                        // from the cache on the first tap.
                        rl_voicemyfocus.setVisibility(View.VISIBLE);
                        tv_voicetime.setVisibility(View.VISIBLE);
                    } else if (lists.get(0).type == 4) {
                        iv_mysending_video.setVisibility(View.VISIBLE);
                        rl_mysending_video.setVisibility(View.VISIBLE);
                        // Without a thumbnail address the ImageView is shown with no image loaded.
                        if (!TextUtils.isEmpty(lists.get(0).videoImg)) {
                            bitmapUtils.display(iv_mysending_video, lists.get(0).videoImg);
                        }
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(getApplicationContext(),"网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Grid adapter over image addresses; context and list are inherited from MyBaseAdapter, and
     * the cell size comes from the enclosing activity's imgWidth.
     */
    public class MyGridViewAdapter extends MyBaseAdapter<String> {

        public MyGridViewAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is reused as it is, since every cell is created with the same size
            // and scale type.
            if (convertView == null) {
                imageView = new ImageView(context);
                // Cells are a little shorter than wide: with imgWidth 125 each is 125 by 110
                // pixels.
                imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth - 15));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            // Runs on every bind, recycled cells included, so each cell is pointed at its own
            // position's address.
            bitmapUtils.display(imageView, list.get(position));
            return imageView;
        }
    }

    /**
     * Bound by ViewUtils.inject; each case below handles one of the listed ids.
     */
    @OnClick({R.id.iv_back, R.id.rl_focus_publish, R.id.rl_voicemyfocus, R.id.rl_mysending_video, R.id.bt_focus, R.id.iv_canclefocus})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_focus_publish:
                // lists is empty until getData's answer fills it (no network, a failed fetch, or
                // the refetch after a follow), and then the taps that read it do nothing.
                if (lists.isEmpty()) {
                    break;
                }
                intent = new Intent(getApplicationContext(), MyPublishActivity.class);
                intent.putExtra("uId",cuserId);
                intent.putExtra("flag","1");
                intent.putExtra("cusername",lists.get(0).nickName);   //被关注人的昵称
                intent.putExtra("cicon",lists.get(0).icon);
                startActivity(intent);
                break;
            case R.id.rl_voicemyfocus:
                if (lists.isEmpty()) {
                    break;
                }
                String audioString = lists.get(0).newUrl;
                // playAudio only queues the start or stop on handler, so voicePlayAnimation below
                // runs first. When the tap stops a playing clip, message 1 then stops the
                // animation that was just started.
                playAudio(audioString);
                voicePlayAnimation();
                break;
            case R.id.rl_mysending_video:
                if (lists.isEmpty()) {
                    break;
                }
                // The thumbnail is hidden and the VideoView shown in its place, playing from
                // newUrl.
                iv_mysending_video.setVisibility(View.GONE);
                vv_mysending_video.setVisibility(View.VISIBLE);
                vv_mysending_video.setVideoPath(lists.get(0).newUrl);
                vv_mysending_video.start();
                vv_mysending_video.requestFocus();
                break;
            case R.id.bt_focus:
                userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null); //重新读取userId，判断是否已登录
                // A user who is not logged in goes to LoginActivity. If logged in but lists is
                // still empty, the tap does nothing.
                if (TextUtils.isEmpty(userId)) {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else if (!lists.isEmpty()) {
                    if (lists.get(0).flag.equals("0")) {
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userId", userId);
                        params.addBodyParameter("cuserId", cuserId);
                        params.addBodyParameter("type", "1");   //1:表示添加关注；2：表示取消关注
                        // The same endpoint both follows and unfollows; only the type parameter
                        // differs.
                        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CANCLE_MY_FOCUSDETAIL, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                                // On success the button switches at once. Then lists is cleared,
                                // so the publish, voice, video and focus taps do nothing until
                                // getData's answer refills it with the new flag.
                                if (commenBean.errorCode.equals("1200")) {
                                    bt_focus.setText("发送消息");
                                    iv_canclefocus.setVisibility(View.VISIBLE);
                                    Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                                    lists.clear();
                                    getData();    //重新请求数据以刷新界面
                                }
                            }

                            // Failures are silent: the button keeps its label and lists keeps its
                            // old flag.
                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });
                    } else {
                        //获取被关注人信息，然后进入私聊界面
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("id", cuserId);
                        // Looks up the viewed user by id only to get an icon for RongIM; the chat
                        // opens whatever errorCode comes back.
                        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.QUERYINFO_BYID, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                MyFocusBean myFocusBean = GsonUtil.jsonToBean(responseInfo.result, MyFocusBean.class);

                                // Any other code keeps cusericon's previous value, which is null
                                // on the first visit.
                                if (myFocusBean.errorCode.equals("1200")) {
                                    cusericon = myFocusBean.icon;
                                }
                                // cuserId and cusername are refreshed from the first item so that
                                // getUserInfo matches the conversation's target id.
                                cuserId = String.valueOf(lists.get(0).userId);
                                cusername = lists.get(0).nickName;
                                Uri uri = Uri.parse("rong://" + getApplicationContext().getApplicationInfo().packageName).buildUpon()
                                        .appendPath("conversation")
                                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                        .appendQueryParameter("title", cusername) // 私聊界面的 title
                                        .appendQueryParameter("targetId", cuserId).build();
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                // NEW_TASK is needed because the chat is started from the
                                // application context rather than from this Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });
                    }
                }
                break;
            case R.id.iv_canclefocus:
                //弹出对话框，确认是否取消关注
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("取消关注后将不能再发送消息？").setPositiveButton("不再关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts type "2" to the same endpoint as a follow. On "1200" the screen
                        // closes; a failure leaves everything as it was, with the dialog already
                        // dismissed by its button.
                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userId",userId);
                        params.addBodyParameter("cuserId",cuserId);
                        params.addBodyParameter("type","2");
                        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CANCLE_MY_FOCUSDETAIL, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                CommenBean commenBean=GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
                                if (commenBean.errorCode.equals("1200")){
                                    finish();
                                    Toast.makeText(getApplicationContext(), "已取消关注", Toast.LENGTH_SHORT).show();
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

    //语音动画播放
    public void voicePlayAnimation() {
        // The background is set to the animation drawable on every call, because
        // stopVoiceAnimation replaces it with the still voice_3 image.
        iv_voicemyfocus.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) iv_voicemyfocus.getBackground();
        animationDrawable.start();
    }

    //播放语音
    public void playAudio(String audioUrl) {
        // Clips are cached in the temp directory under their file name, the same path
        // audioSavePath builds. A clip downloaded once therefore plays from disk on later taps.
        File file = new File(Utils.tempFilePath(getApplicationContext()) + "/" + Utils.getFileName(audioUrl));
        if (file.exists()) {
            tempAudioFile = Utils.tempFilePath(getApplicationContext()) + "/" + Utils.getFileName(audioUrl);
            // Playback is not started here but by handler message 1, which toggles it.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            LogUtils.i("audioUrl:" + audioUrl);
            // downLoadAudio posts message 1 itself once the file is saved.
            downLoadAudio(audioUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a userId saved while this screen was in the background, such as after a login
        // started from the focus button.
        if (TextUtils.isEmpty(userId)) {
            userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        }
    }

    /**
     * 语音播放控制
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is a toggle: while a clip plays, it stops and resets the player; otherwise
            // it releases any old player and plays tempAudioFile from the start.
            switch (msg.what) {
                case 1: {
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

                        // The previous player is released before the field is replaced by a new
                        // instance.
                        if (player != null) {
                            player.release();
                        }

                        player = new MediaPlayer();
                        try {
                            isPlaying = true;
                            player.setDataSource(tempAudioFile);
                            // prepare() is synchronous on the main thread, so start() runs only
                            // once the file is ready.
                            player.prepare();
                            player.start();
                            // When a clip ends by itself, the flag and the animation are reset, so
                            // the next tap starts it again instead of stopping it.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    isPlaying = false;
                                    stopVoiceAnimation();
                                }
                            });
                        } catch (IOException e) {
                            // A missing or unreadable file undoes the flag and the animation, so
                            // the next tap tries again.
                            e.printStackTrace();
                            isPlaying = false;
                            stopVoiceAnimation();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Downloads the clip to audioSavePath(url) and then posts message 1, so a fresh download goes
     * through the same toggle as a cached file.
     */
    public void downLoadAudio(final String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // tempAudioFile is set before the message is sent because the handler reads it.
                tempAudioFile = audioSavePath(url);
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stopVoiceAnimation();
                Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Used by playAudio's cache check and as downLoadAudio's target, so both agree on one file for
     * each getFileName result.
     */
    public String audioSavePath(String audioUrl) {
        return Utils.tempFilePath(getApplicationContext()) + "/" + Utils.getFileName(audioUrl);
    }

    /**
     * Puts back the still voice_3 icon after stopping the frame animation.
     */
    private void stopVoiceAnimation() {
        animationDrawable.stop();
        iv_voicemyfocus.setBackgroundResource(R.mipmap.voice_3);
    }

    //先通过id进行匹配，然后获取当前用户的icon  和  被关注人的icon
    @Override
    public UserInfo getUserInfo(String id) {
        // The followed user is matched first, so if both ids are equal the followed user's name
        // and icon are returned. cusername and cusericon are only filled in by the "send message"
        // flow, and stay null until then (a null icon gives no portrait).
        if (cuserId.equals(id)) { //注意顺序，先判断被关注人还是自己
            return new UserInfo(cuserId, cusername, cusericon == null ? null : Uri.parse(cusericon));
        } else if (userId.equals(id)) {
            return new UserInfo(userId, username, Uri.parse(usericon));
        } else {
            // Ids other than these two users get no info from this provider.
            return null;
        }
    }
}
