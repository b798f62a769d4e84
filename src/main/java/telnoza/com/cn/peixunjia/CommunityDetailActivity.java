/*
 * Shows one community post as a header (author, text, media, praise state and praisers' avatars)
 * above a pull-to-refresh list of its comments. onCreate reads the post from the launching Intent,
 * fills the header through initHeader, then fetches comments with getData. processData parses each
 * response, caches the raw string in shared preferences under a key for that post, and rebuilds
 * the adapter; getCache replays that string when a refresh is pulled while offline. The header's
 * delete, comment and praise actions post to the server, and a successful praise toggle changes
 * the shared communityInfo in place, which onBackPressed hands back to the caller. Audio posts are
 * downloaded once to a local path, and a Handler message starts or stops a single MediaPlayer.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.adapter.CommentDetailAdapter;
import telnoza.com.cn.peixunjia.adapter.GridImgAdapter;
import telnoza.com.cn.peixunjia.adapter.PraiseImgAdapter;
import telnoza.com.cn.peixunjia.bean.CommentDetailBean;
import telnoza.com.cn.peixunjia.bean.CommunityBean;
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.bean.PraiseListBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyGridView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 社区详情页
 */
public class CommunityDetailActivity extends Activity {


    /**
     * Pull-to-refresh list; the post header is added to its inner ListView as a header view, so
     * comment rows appear below it.
     */
    @ViewInject(R.id.rlv_activity_community_detail)
    private PullToRefreshListView rlv_activity_community_detail;
    /**
     * These header views, down to iv_community_detail_commentdetail, are looked up in the inflated
     * header layout in onCreate rather than injected, because that layout is not the content view.
     */
    private ImageView iv_community_detail_header;
    private TextView tv_community_detail_name;
    private TextView tv_community_detail_time;
    private TextView tv_community_detail_header_del;
    private LinearLayout ll_community_detail_comment;
    private LinearLayout ll_community_detail_praise;
    private ImageView iv_community_detail_praise;
    private TextView tv_community_detail_praisenum;
    private TextView tv_community_detail_content;
    private TextView tv_community_detail_comment_num;
    private MyGridView gv_community_detail;
    private RelativeLayout rl_community_detail_audio, rl_community_detail_mypublish_vv;
    private TextView tv_community_detail_audio_time;
    private ImageView iv_community_detail_voice, iv_community_detail_vv;
    private VideoView vv_community_detail;
    /**
     * Replaced by a new adapter on every processData call.
     */
    private CommentDetailAdapter commentDetailAdapter;
    /**
     * Page number sent by getData; each pull-to-refresh sets it back to 1 before fetching.
     */
    private int pageNo = 1;
    /**
     * Backing list for the comment adapter; processData clears it and refills it from each
     * response.
     */
    private List<CommentDetailBean.CommentDetailInfo> commentDetailInfos = new ArrayList<>();
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    /**
     * The post being shown, read from the Intent extra "data"; a praise toggle changes its isZam
     * and zamNum, and onBackPressed returns it to the caller under "result".
     */
    private CommunityBean.CommunityInfo communityInfo;
    /**
     * Local file path that message 1 of the handler plays; it is set before each message is sent.
     */
    private String tempAudio;
    private MediaPlayer player;
    /**
     * Decides whether message 1 stops or starts playback; it goes back to false on stop or when
     * playback completes.
     */
    private boolean isPlaying = false;
    /**
     * Started by startAudioAnimation and stopped by stopAudioAnimation.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Intent extras; when flag is "1" and icon is non-empty, the header always loads
     * communityInfo.icon.
     */
    private String flag;
    private String icon;
    private LinearLayout ll_community_detail_gv;
    private GridView gv_community_detail_comment;
    /**
     * Logged-in user id from preferences; the delete button shows only when it equals the post
     * author's id.
     */
    private String userId;
    private int tempId;
    /**
     * Praisers collected by processPraiseList, which appends to it and never clears it.
     */
    private List<PraiseListBean.PraiseList> praiseLists = new ArrayList<>();
    private ImageView iv_community_detail_commentdetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community_detail);
        // Injection has to follow setContentView so the annotated views can be found in the layout
        // and the @OnClick method can be bound.
        ViewUtils.inject(this);
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("评论详情");
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        // initHeader dereferences this without a null check, so the caller must always pass a
        // "data" extra.
        communityInfo = (CommunityBean.CommunityInfo) getIntent().getSerializableExtra("data");
        flag = getIntent().getStringExtra("flag");
        icon = getIntent().getStringExtra("icon");
        ListView listView = rlv_activity_community_detail.getRefreshableView();
        View headerView = View.inflate(getApplicationContext(), R.layout.community_detail_header, null);
        // The header is added before processData sets the first adapter; older ListView versions
        // only accept header views added before setAdapter.
        listView.addHeaderView(headerView);
        iv_community_detail_header = (ImageView) headerView.findViewById(R.id.iv_community_detail_header);
        tv_community_detail_name = (TextView) headerView.findViewById(R.id.tv_community_detail_name);
        tv_community_detail_time = (TextView) headerView.findViewById(R.id.tv_community_detail_time);
        tv_community_detail_header_del = (TextView) headerView.findViewById(R.id.tv_community_detail_header_del);
        ll_community_detail_comment = (LinearLayout) headerView.findViewById(R.id.ll_community_detail_comment);
        ll_community_detail_praise = (LinearLayout) headerView.findViewById(R.id.ll_community_detail_praise);
        iv_community_detail_praise = (ImageView) headerView.findViewById(R.id.iv_community_detail_praise);
        tv_community_detail_praisenum = (TextView) headerView.findViewById(R.id.tv_community_detail_praisenum);
        tv_community_detail_content = (TextView) headerView.findViewById(R.id.tv_community_detail_content);
        tv_community_detail_comment_num = (TextView) headerView.findViewById(R.id.tv_community_detail_comment_num);
        gv_community_detail = (MyGridView) headerView.findViewById(R.id.gv_community_detail);
        rl_community_detail_audio = (RelativeLayout) headerView.findViewById(R.id.rl_community_detail_audio);
        rl_community_detail_mypublish_vv = (RelativeLayout) headerView.findViewById(R.id.rl_community_detail_mypublish_vv);
        tv_community_detail_audio_time = (TextView) headerView.findViewById(R.id.tv_community_detail_audio_time);
        iv_community_detail_voice = (ImageView) headerView.findViewById(R.id.iv_community_detail_voice);
        iv_community_detail_vv = (ImageView) headerView.findViewById(R.id.iv_community_detail_vv);
        vv_community_detail = (VideoView) headerView.findViewById(R.id.vv_community_detail);
        ll_community_detail_gv = (LinearLayout) headerView.findViewById(R.id.ll_community_detail_gv);
        gv_community_detail_comment = (GridView) headerView.findViewById(R.id.gv_community_detail_comment);
        iv_community_detail_commentdetail = (ImageView) headerView.findViewById(R.id.iv_community_detail_commentdetail);
        // The header is filled at once from the Intent data, while the comments arrive later
        // through getData's callback.
        initHeader();
        getData();
        // Only pulling from the top is enabled, so the list can refresh but has no pull-up gesture
        // to load more.
        rlv_activity_community_detail.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rlv_activity_community_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A result of 0 means no connection; in that case the last cached comments for
                // this post are shown instead of a request being sent.
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                    getCache();
                } else {
                    // Resets the page before fetching so a refresh always reloads the first page.
                    pageNo = 1;
                    getData();
                }
            }
        });
    }

    /**
     * Fills the header from communityInfo and wires its actions: delete for the author, comment,
     * praise toggle, media by post type, and the praisers strip with its link to the full list.
     */
    private void initHeader() {
        // 1 设置header头中的布局
        if ("1".equals(flag) && !TextUtils.isEmpty(icon)) {
            // This branch and the final else load the same URL, so communityInfo.icon is loaded
            // even if it is empty; without the flag, an empty icon gets the default avatar
            // instead.
            Utils.setRoundBackImgFromUrl(getApplicationContext(), communityInfo.icon, iv_community_detail_header, communityInfo.userId);
        } else if (TextUtils.isEmpty(communityInfo.icon)) {
            iv_community_detail_header.setBackgroundResource(R.mipmap.default_header);
        } else {
            Utils.setRoundBackImgFromUrl(getApplicationContext(), communityInfo.icon, iv_community_detail_header, communityInfo.userId);
        }
        tv_community_detail_name.setText(communityInfo.userName);
        tv_community_detail_time.setText(communityInfo.createTimeStr);
        tv_community_detail_content.setText(communityInfo.content);
        // Counts are shown as given; the praise count below is rewritten after each successful
        // toggle.
        tv_community_detail_comment_num.setText(communityInfo.commentNum);
        tv_community_detail_praisenum.setText(communityInfo.zamNum);
        // communityInfo.userId must be non-null; if no user id is stored, userId is null and the
        // delete button stays hidden.
        if (communityInfo.userId.equals(userId)) {
            tv_community_detail_header_del.setVisibility(View.VISIBLE);
        } else {
            tv_community_detail_header_del.setVisibility(View.GONE);
        }
        tv_community_detail_header_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button calls delete; the negative button just closes the
                // dialog.
                new AlertDialog.Builder(CommunityDetailActivity.this)
                        .setTitle("删除")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        // 2 设置header中的点击事件
        // 2.1 评论点击事件
        ll_community_detail_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty cId and pId make this a top-level comment on the post rather than a reply.
                comment(communityInfo.id, "", "");
            }
        });
        // 2.2 点赞点击事件
        if (communityInfo.isZam.equals("0")) {
            // isZam "0" shows the unpraised icon; any other value shows the praised one.
            iv_community_detail_praise.setBackground(getResources().getDrawable(R.mipmap.praise_0));
        } else {
            iv_community_detail_praise.setBackground(getResources().getDrawable(R.mipmap.praise_1));
        }

        ll_community_detail_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored user id again on each click instead of using the field.
                String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", userId);
                params.addBodyParameter("communityId", communityInfo.id);
                // The current isZam is sent as the type, so "0" asks the server to praise and "1"
                // asks it to cancel, matching what the screen shows.
                params.addBodyParameter("type", communityInfo.isZam);
                httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_PRAISE, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("社区点赞请求成功:" + responseInfo.result);
                        ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                        // Local state flips only on errorCode "1200"; for example, zamNum "5" with
                        // isZam "0" becomes "6" and "1", and a second success brings it back to
                        // "5" and "0".
                        if (errorCodeBean.errorCode.equals("1200")) {
                            if (communityInfo.isZam.equals("0")) {
                                Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                                iv_community_detail_praise.setBackground(getResources().getDrawable(R.mipmap.praise_1));
                                communityInfo.isZam = "1";
                                communityInfo.zamNum = "" + (Integer.parseInt(communityInfo.zamNum) + 1);
                            } else {
                                Toast.makeText(getApplicationContext(), "取消赞成功", Toast.LENGTH_SHORT).show();
                                iv_community_detail_praise.setBackground(getResources().getDrawable(R.mipmap.praise_0));
                                communityInfo.isZam = "0";
                                communityInfo.zamNum = "" + (Integer.parseInt(communityInfo.zamNum) - 1);
                            }
                            tv_community_detail_praisenum.setText(communityInfo.zamNum);
                        } else {
                            Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // A failed request only logs, so the icon and count keep their previous
                        // state.
                        LogUtils.e("社区取消点赞请求失败:" + msg);
                    }
                });
            }
        });
        // 3 根据后台返回类型设置社区的内容
        switch (communityInfo.type) {
            case "1": {
                gv_community_detail.setVisibility(View.GONE);
                rl_community_detail_audio.setVisibility(View.GONE);
                rl_community_detail_mypublish_vv.setVisibility(View.GONE);
            }
            break;
            case "2": {
                gv_community_detail.setVisibility(View.VISIBLE);
                rl_community_detail_audio.setVisibility(View.GONE);
                rl_community_detail_mypublish_vv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(communityInfo.url)) {
                    // url holds comma-separated image addresses; for example, "a.jpg,b.jpg" gives
                    // two grid cells. The array is final so the click listener can pass it to the
                    // pager.
                    final String[] imgs = communityInfo.url.split(",");
                    List<String> list = new ArrayList<>();
                    for (String str : imgs
                            ) {
                        list.add(str);
                        LogUtils.e("str:" + str);
                    }
                    gv_community_detail.setAdapter(new GridImgAdapter(getApplicationContext(), list));
                    gv_community_detail.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                                    intent.putExtra("images", imgs);
                                    // The tapped cell's position makes the pager open on that
                                    // image.
                                    intent.putExtra("image_index", position);
                                    startActivity(intent);
                                }
                            }
                    );
                }
            }
            break;
            case "3": {
                gv_community_detail.setVisibility(View.GONE);
                rl_community_detail_audio.setVisibility(View.VISIBLE);
                rl_community_detail_mypublish_vv.setVisibility(View.GONE);
                rl_community_detail_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap goes through playAudio, so tapping while audio plays stops it.
                        playAudio(communityInfo.url);
                    }
                });
                // Appends two apostrophes as a seconds mark; for example, audioLong 12 shows as
                // 12''.
                tv_community_detail_audio_time.setText(communityInfo.audioLong + "''");
            }
            break;
            case "4": {
                gv_community_detail.setVisibility(View.GONE);
                rl_community_detail_audio.setVisibility(View.GONE);
                rl_community_detail_mypublish_vv.setVisibility(View.VISIBLE);
                BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                // Shows the video thumbnail until the user taps the block.
                bitmapUtils.display(iv_community_detail_vv, communityInfo.videoImg);
                rl_community_detail_mypublish_vv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On tap the thumbnail is hidden and the VideoView plays the post url
                        // directly, with no local download.
                        iv_community_detail_vv.setVisibility(View.GONE);
                        vv_community_detail.setVisibility(View.VISIBLE);
                        vv_community_detail.setVideoPath(communityInfo.url);
                        vv_community_detail.start();
                        vv_community_detail.requestFocus();
                    }
                });
            }
            break;
        }
        // 4点赞人的头像列表
        praiseList();
        // 5点赞列表点击进入点赞详情
        iv_community_detail_commentdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full praiser list for this post, keyed by its id.
                Intent intent = new Intent(getApplicationContext(), PraiseListActivity.class);
                intent.putExtra("id", communityInfo.id);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows a bottom-aligned dialog with one EditText; confirming sends the trimmed text through
     * releaseComment with the post id and reply ids passed in here.
     */
    private void comment(final String id, final String cId, final String pId) {
        View view = View.inflate(this, R.layout.edittext_comment, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_comment);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 发送评论
                        releaseComment(editText.getText().toString().trim(), id, cId, pId);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // The window exists once create() has run, so its gravity is set before show.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
        // The soft keyboard request is posted 20 ms after show so that it runs after the dialog
        // has been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput(getApplicationContext());
            }
        }, 20);
    }

    /**
     * Sends cId as cuserId and pId as pId, both empty for a top-level comment. Any HTTP success
     * reloads the comments through getData whatever the response says, and a failure changes
     * nothing on screen.
     */
    private void releaseComment(String content, final String id, String cId, String pId) {
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("communityId", id);
        params.addBodyParameter("cuserId", cId);
        params.addBodyParameter("pId", pId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_COMMENT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                getData();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });


    }

    /**
     * Requests page 1 of the praisers for this post; the result goes to processPraiseList.
     */
    private void praiseList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageNo", "1");
        params.addBodyParameter("communityId", communityInfo.id);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_PRAISE_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区详情点赞列表请求成功:" + responseInfo.result);
                processPraiseList(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("社区详情点赞列表请求失败:" + msg);
            }
        });
    }

    /**
     * Only errorCode "1200" changes the view. Each avatar entry is the icon and the userId joined
     * by a comma, the string form PraiseImgAdapter is given.
     */
    private void processPraiseList(String result) {
        PraiseListBean praiseListBean = GsonUtil.jsonToBean(result, PraiseListBean.class);
        if (praiseListBean.errorCode.equals("1200")) {
            if (praiseListBean.zambia.size() > 0) {
                // Appending means the strip shows every praiser collected so far, not only this
                // response.
                praiseLists.addAll(praiseListBean.zambia);
                ll_community_detail_gv.setVisibility(View.VISIBLE);
                List<String> imgs = new ArrayList<>();
                for (PraiseListBean.PraiseList list : praiseLists
                        ) {
                    imgs.add(list.icon + "," + list.userId);
                }
                // One column per avatar, with a width of 110 pixels each; for example, 3 praisers
                // give 3 columns and a width of 330, keeping the avatars in one row.
                gv_community_detail_comment.setNumColumns(imgs.size());
                ViewGroup.LayoutParams layoutParams = gv_community_detail_comment.getLayoutParams();
                layoutParams.width = imgs.size() * 110;
                gv_community_detail_comment.setLayoutParams(layoutParams);
                gv_community_detail_comment.setAdapter(new PraiseImgAdapter(getApplicationContext(), imgs));
            } else {
                // An empty praiser list hides the whole strip.
                ll_community_detail_gv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On errorCode "1200" it shows a toast, stores "com_del" as "1" in preferences and finishes.
     * It does not go through onBackPressed, so no result Intent is set on this path.
     */
    private void delete() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", communityInfo.id);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_DELETE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区详情删除请求成功:" + responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                if (errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtil.saveStringData(getApplicationContext(), "com_del", "1");
                    CommunityDetailActivity.this.finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("社区详情删除请求失败:" + msg);
            }
        });
    }

    /**
     * Bound to the back icon by xUtils injection; it goes through onBackPressed so the updated
     * post is returned.
     */
    @OnClick(R.id.iv_inc_title_back)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inc_title_back:
                onBackPressed();
                break;
            default:
                break;

        }
    }

    /**
     * Posts the post id and the current page; success goes to processData, and failure only ends
     * the refresh spinner.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("communityId", communityInfo.id);
        params.addBodyParameter("pageNo", pageNo + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_COMMENT_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("社区评论详情页请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("社区评论详情页请求失败:" + msg);
                rlv_activity_community_detail.onRefreshComplete();
            }
        });
    }

    /**
     * Ends the spinner first; if nothing is cached for this post, the list is left as it is.
     */
    private void getCache() {
        rlv_activity_community_detail.onRefreshComplete();
        // Each post's comments are kept under its own key.
        String result = SharedPreferencesUtil.getStringData(getApplicationContext(), "COMMUNITY_COMMENT_DETAIL" + communityInfo.id, null);
        if (!TextUtils.isEmpty(result)) {
            processData(result);
        }
    }

    private void processData(String result) {
        // Clearing first means the list always holds only the latest response, never a mix of
        // pages.
        commentDetailInfos.clear();
        rlv_activity_community_detail.onRefreshComplete();
        CommentDetailBean commentDetailBean = GsonUtil.jsonToBean(result, CommentDetailBean.class);
        // The raw string is stored after parsing, also when it came from getCache, which writes
        // the same string back.
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "COMMUNITY_COMMENT_DETAIL" + communityInfo.id, result);
        // data must be non-null; an empty list still reaches setAdapter, so the shown comments are
        // cleared.
        if (commentDetailBean.data.size() > 0) {
            commentDetailInfos.addAll(commentDetailBean.data);
            for (CommentDetailBean.CommentDetailInfo info : commentDetailInfos
                    ) {
                LogUtils.e(info.cuserId + "---" + info.content);
            }
        }
        // A new adapter over the same list is set on each call, so the list view redraws from
        // scratch.
        commentDetailAdapter = new CommentDetailAdapter(this, commentDetailInfos);
        rlv_activity_community_detail.setAdapter(commentDetailAdapter);
    }

    /**
     * Checks the local path first: an existing file plays at once through message 1, otherwise
     * downLoadAudio fetches it and sends the same message.
     */
    private void playAudio(String url) {
        File file = new File(audioSavePath(url));
        if (file.exists()) {
            tempAudio = audioSavePath(url);
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            downLoadAudio(url);
        }
    }

    /**
     * 录音文件在本地的保存路径
     *
     * @return
     */
    private String audioSavePath(String url) {
        // Temp directory plus "/audio/" plus the file name taken from url, so the same url always
        // maps to the same file and is downloaded only once.
        return Utils.tempFilePath(getApplicationContext()) + "/audio/" + Utils.getFileName(url);
    }

    private void downLoadAudio(final String url) {
        // 下载录音文件
        HttpUtils httpUtils = new HttpUtils();
        // Saves to the same path that playAudio checks, so later taps find the file.
        httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("社区详情录音文件下载成功:" + responseInfo.result);
                tempAudio = audioSavePath(url);
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.e("社区详情录音文件下载失败:" + msg);
                // On failure only a toast is shown; tempAudio is not changed and nothing plays.
                Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Created on the main thread, so message 1 runs playback there even when it is sent from a
     * download callback. Message 1 toggles: while playing it stops and resets the player and the
     * animation; otherwise it releases any old player and plays tempAudio on a new one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    if (isPlaying) {
                        player.stop();
                        isPlaying = false;
                        player.reset();
                        stopAudioAnimation();
                    } else {
                        // The previous player is released before it is replaced, so only one
                        // MediaPlayer holds audio resources.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(tempAudio);
                            // prepare blocks until the local file is ready; an IOException is only
                            // printed and isPlaying stays false.
                            player.prepare();
                            player.start();
                            isPlaying = true;
                            startAudioAnimation();
                            // On completion the flag and icon are reset, so the next tap starts
                            // playback again instead of stopping it.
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
                }
                break;
                default:
                    break;
            }
        }
    };

    // 让录音播放动画开始
    private void startAudioAnimation() {
        // The animation resource is set as the background first, because the cast below needs that
        // drawable to be an AnimationDrawable.
        iv_community_detail_voice.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) iv_community_detail_voice.getBackground();
        animationDrawable.start();
    }

    // 录音结束，播放按钮的动画停止
    private void stopAudioAnimation() {
        // Needs startAudioAnimation to have run; both callers reach this only after playback
        // started and set animationDrawable.
        animationDrawable.stop();
        iv_community_detail_voice.setBackgroundResource(R.mipmap.voice_3);
    }


    /**
     * Returns result code 1 with the post, including any praise change, under "result"; setResult
     * must come before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", communityInfo);
        intent.putExtras(bundle);
        setResult(1, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the player and drops the reference so it does not keep playing after the screen is
        // gone.
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.reset();
            player = null;
        }
    }
}
