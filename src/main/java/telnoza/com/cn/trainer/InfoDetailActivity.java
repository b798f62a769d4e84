/*
 * Shows one news item in a WebView with a title bar, a font-size panel, a comment input panel, and
 * buttons to collect and share the item. onCreate reads the item id, title, comment count and
 * share text from the Intent and the user id and show type from shared preferences. Online, it
 * loads the detail page with custom WebView and Chrome clients and posts to the detail endpoint to
 * learn whether the user has collected the item. Collecting, commenting and tapping in-page links
 * all require a non-null userId; otherwise they show a register/login dialog built from the shared
 * strs array. onResume re-reads userId, so these actions work once the user comes back from
 * logging in.
 */
package telnoza.com.cn.trainer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.CommenBean;
import telnoza.com.cn.trainer.bean.InfoDetailBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * @ClassName: InfoDetailActivity
 * @Description: 资讯详情界面
 */
public class InfoDetailActivity extends Activity {

    @ViewInject(R.id.wv_detailinfo)
    private WebView wv_detailinfo;
    /**
     * Font-size panel holding tv_1 to tv_4; the font icon shows and hides it.
     */
    @ViewInject(R.id.rl_bigfont)
    private RelativeLayout rl_bigfont;
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.tv_3)
    private TextView tv_3;
    @ViewInject(R.id.tv_4)
    private TextView tv_4;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    /**
     * Comment input panel; it is opened only for a logged-in user, so tv_detsend always runs with
     * a non-null userId.
     */
    @ViewInject(R.id.rl_detailcomment)
    private RelativeLayout rl_detailcomment;
    @ViewInject(R.id.et_commentcontent)
    private EditText et_commentcontent;
    @ViewInject(R.id.tv_detcancle)
    private TextView tv_detcancle;
    @ViewInject(R.id.tv_detsend)
    private TextView tv_detsend;
    /**
     * Item id from the "infoId" extra; it is appended to the page URL and sent as "id" or
     * "consultId" in every request.
     */
    private String id;
    private String title;
    private String showType;
    /**
     * Items for the login dialog; each caller assigns it just before calling showPickDialogTo,
     * which reads it when building the list.
     */
    private String[] strs;
    private HttpUtils httpUtils;
    private PopupWindow pw;
    private String userId;
    private View popview;
    private String sharetext;
    @ViewInject(R.id.iv_detailcol)
    private ImageView iv_detailcol;
    private Intent intent;
    /**
     * Collection state as the server reports it: "0" means not collected, any other value is shown
     * as collected. It starts at "1" and changes only after a successful detail or collect
     * response.
     */
    private String isCol = "1";
    private String zan;
    private String isZam;
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;
    /**
     * Comment count passed in by the caller; it is shown in tv_comment and forwarded to
     * InfoCommentActivity unchanged.
     */
    private String commentnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.infodetail);
        // 添加activity
        MyApplication.getInstance().addActivity(this);
        // 初始化XUtils
        ViewUtils.inject(this);
        // The annotated view fields are filled by ViewUtils.inject just above, so they may only be
        // touched after that call.
        iv_back.setVisibility(View.VISIBLE);
        tv_comment.setVisibility(View.VISIBLE);
        tv_main_title.setText("资讯详情");

        // A null default marks a guest; every login check in this class compares userId with null.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        id = getIntent().getStringExtra("infoId");
        title = getIntent().getStringExtra("title");
        showType = SharedPreferencesUtil.getStringData(getApplicationContext(), "showType", "0");
        commentnum = getIntent().getStringExtra("commentnum");
        sharetext = getIntent().getStringExtra("sharetext");
        // If the caller omits the "commentnum" extra, the string concatenation shows the text null
        // followed by the label.
        tv_comment.setText(commentnum + " 评论");
        LogUtils.e(id + title + showType + "----三个参数-----------");
        // A result of 0 from hasNetWork takes the offline path, which only loads from cache and
        // skips getData, so the collect icon keeps its layout default.
        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
            settings = wv_detailinfo.getSettings();
            // Cached copies are used first and the network only when no cached copy exists, so a
            // previously opened item can still display offline.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            wv_detailinfo.loadUrl(Urls.INFO_DETAIL_TEXT + "&id=" + id);
        } else {
            settings = wv_detailinfo.getSettings();

            // 设置布局算法
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setJavaScriptEnabled(true);// 支持JavaScript
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置是否支持缩放
            settings.setSupportZoom(true);
            myWebChromeClient = new MyWebChromeClient();

            // The custom clients are set only when online; offline, the page gets neither the
            // login gate on links nor fullscreen video handling.
            wv_detailinfo.setWebViewClient(new ExampleWebViewClient());
            wv_detailinfo.setWebChromeClient(myWebChromeClient);
            wv_detailinfo.loadUrl(Urls.INFO_DETAIL_TEXT + "&id=" + id);
            // Starts the request that sets isCol and the collect icon; it uses the userId read
            // above, which may still be null for a guest.
            getData();
        }
    }

    /**
     * Intercepts page navigation and key events to send guests to the login dialog and to open the
     * full comment list.
     */
    private class ExampleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding, so the page stays blank for
            // that resource.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            // Takes the last 18 characters, the length of "showMoreComment.go"; for a URL such as
            // ".../showMoreComment.go" the tail matches, and for a URL shorter than 18 characters
            // Math.max keeps the start at 0 and the whole URL is compared.
            String moreUrl = url.substring(Math.max(url.length() - 18, 0), url.length());
            if ("showMoreComment.go".equals(moreUrl)) {
                intent = new Intent(getApplicationContext(), InfoCommentActivity.class);
                intent.putExtra("infoId", id);
                intent.putExtra("commentnum", commentnum);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "hahahahaha", Toast.LENGTH_SHORT).show();
                // A guest gets the login dialog and the link is swallowed; a logged-in user gets
                // flag false, so the WebView loads the link itself.
                if (userId == null) {
                    strs = new String[] {"没有账号，立即注册", "已有账号，立即登录", "取消"};
                    showPickDialogTo();
                } else
                    flag = false;
            }

            // True tells the WebView the app handled the URL and it must not load it; false lets
            // it navigate.
            return flag;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            boolean flag = true;
            LogUtils.e("------------------------------");
            // For a guest, every key event reaching the WebView opens the login dialog and is
            // consumed; a logged-in user's keys go to the WebView as usual.
            if (userId == null) {
                strs = new String[] {"没有账号，立即注册", "已有账号，立即登录", "取消"};
                showPickDialogTo();
            } else flag = false;
            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * Posts title, id, showType and userId to the detail endpoint; only the isCol field of the
     * reply is used, to set the collect icon.
     */
    private void getData() {
        httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("title", title);
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("showType", showType);
        requestParams.addBodyParameter("userId", userId);
        httpUtils.send(HttpMethod.POST, Urls.INFO_DETAIL,
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("详情------" + responseInfo.result);
                        InfoDetailBean infoDetailBean = GsonUtil.jsonToBean(responseInfo.result, InfoDetailBean.class);
                        // Only an errorCode of "1200" updates the state; any other code, or a
                        // failed request, leaves isCol at its previous value and the icon
                        // unchanged.
                        if (infoDetailBean.errorCode.equals("1200")) {
                            isCol = infoDetailBean.isCol;
                            if (isCol.equals("0")) {
                                iv_detailcol.setBackgroundResource(R.mipmap.det_collec);
                            } else {
                                iv_detailcol.setBackgroundResource(R.mipmap.det_collec_pre);
                            }
                        }
                    }
                });
    }

    /**
     * Assigned in both onCreate branches, so the font buttons below can call setTextZoom whether
     * or not the device was online.
     */
    private WebSettings settings;
    private MyWebChromeClient myWebChromeClient;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @OnClick({R.id.iv_back, R.id.iv_detailfont, R.id.tv_1, R.id.tv_2, R.id.tv_comment, R.id.tv_3, R.id.tv_4,
            R.id.iv_detailcol, R.id.iv_detailcom, R.id.iv_detailshare, R.id.tv_detcancle, R.id.tv_detsend})
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_detailfont:
                // Toggles the font panel: GONE becomes VISIBLE, and any other state becomes GONE.
                rl_bigfont.setVisibility(rl_bigfont.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.iv_detailcom:
                if (userId == null) {
                    strs = new String[] {"没有账号，立即注册", "已有账号，立即登录", "取消"};
                    showPickDialogTo();
                } else {
                    // Opening the comment panel hides the font panel so the two panels never show
                    // at once.
                    rl_bigfont.setVisibility(View.GONE);
                    rl_detailcomment.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_detailcol:// 收藏
                if (userId == null) {
                    strs = new String[] {"没有账号，立即注册", "已有账号，立即登录", "取消"};
                    showPickDialogTo();
                } else {
                    httpUtils = new HttpUtils();
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("userId", userId);
                    requestParams.addBodyParameter("id", id);
                    // Sends the current state, not the wanted one; for example isCol "0" posts
                    // type "0", and on success the icon switches to collected and isCol becomes
                    // "1".
                    requestParams.addBodyParameter("type", isCol);
                    httpUtils.send(HttpMethod.POST, Urls.INFO_COL,
                            requestParams, new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                                    if (commenBean.errorCode.equals("1200")) {
                                        // Flips the local state only after the server accepts, so
                                        // the icon and isCol stay in step with the last successful
                                        // request.
                                        if (isCol.equals("0")) {
                                            iv_detailcol.setBackgroundResource(R.mipmap.det_collec_pre);
                                            Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                                            isCol = "1";
                                        } else {
                                            iv_detailcol.setBackgroundResource(R.mipmap.det_collec);
                                            Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                                            isCol = "0";
                                        }
                                    }
                                }
                            });
                }
                break;
            case R.id.iv_detailshare:// 分享
                showShare(Urls.INFO_DETAIL_TEXT + "&id=" + id);
                break;
            case R.id.tv_detcancle:
                // Hides the soft keyboard before closing the comment panel, so it does not stay on
                // screen over the page.
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                rl_detailcomment.setVisibility(View.GONE);
                break;
            case R.id.tv_detsend:
                String commentcontent = et_commentcontent.getText().toString();
                // Empty input is rejected locally and no request is sent.
                if (TextUtils.isEmpty(commentcontent)) {
                    Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    httpUtils = new HttpUtils();
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("consultId", id);
                    requestParams.addBodyParameter("content", commentcontent);
                    requestParams.addBodyParameter("userId", userId);
                    httpUtils.send(HttpMethod.POST, Urls.COMMENT,
                            requestParams, new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                                    // On success the input is cleared and the panel closed; on any
                                    // other errorCode the text stays so the user can retry.
                                    if (commenBean.errorCode.equals("1200")) {
                                        Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
                                        et_commentcontent.setText("");
                                        rl_detailcomment.setVisibility(View.GONE);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "评论失败！", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                }
                break;
            case R.id.tv_1:
                // Text zoom is a percentage of normal size: 70, 100, 130 and 150 for tv_1 to tv_4.
                // Each case marks its own button as selected with white text and resets the other
                // three to the unselected background and red text.
                settings.setTextZoom(70);
                tv_1.setBackgroundResource(R.mipmap.font_small_sel);
                tv_2.setBackgroundResource(R.mipmap.font_siddle);
                tv_3.setBackgroundResource(R.mipmap.font_siddle);
                tv_4.setBackgroundResource(R.mipmap.font_big);
                tv_1.setTextColor(Color.WHITE);
                tv_2.setTextColor(0xffe51c23);
                tv_3.setTextColor(0xffe51c23);
                tv_4.setTextColor(0xffe51c23);
                break;
            case R.id.tv_2:
                settings.setTextZoom(100);
                tv_2.setBackgroundResource(R.mipmap.font_middle_sel);
                tv_1.setBackgroundResource(R.mipmap.font_small);
                tv_3.setBackgroundResource(R.mipmap.font_siddle);
                tv_4.setBackgroundResource(R.mipmap.font_big);
                tv_2.setTextColor(Color.WHITE);
                tv_1.setTextColor(0xffe51c23);
                tv_3.setTextColor(0xffe51c23);
                tv_4.setTextColor(0xffe51c23);
                break;
            case R.id.tv_3:
                settings.setTextZoom(130);
                tv_3.setBackgroundResource(R.mipmap.font_middle_sel);
                tv_1.setBackgroundResource(R.mipmap.font_small);
                tv_2.setBackgroundResource(R.mipmap.font_siddle);
                tv_4.setBackgroundResource(R.mipmap.font_big);
                tv_3.setTextColor(Color.WHITE);
                tv_1.setTextColor(0xffe51c23);
                tv_2.setTextColor(0xffe51c23);
                tv_4.setTextColor(0xffe51c23);
                break;
            case R.id.tv_4:
                settings.setTextZoom(150);
                tv_4.setBackgroundResource(R.mipmap.font_big_sel);
                tv_1.setBackgroundResource(R.mipmap.font_small);
                tv_3.setBackgroundResource(R.mipmap.font_siddle);
                tv_2.setBackgroundResource(R.mipmap.font_siddle);
                tv_4.setTextColor(Color.WHITE);
                tv_1.setTextColor(0xffe51c23);
                tv_3.setTextColor(0xffe51c23);
                tv_2.setTextColor(0xffe51c23);
                break;
            // Opens the full comment list with the same extras as the showMoreComment.go link.
            case R.id.tv_comment:
                intent = new Intent(getApplicationContext(), InfoCommentActivity.class);
                intent.putExtra("infoId", id);
                intent.putExtra("commentnum", commentnum);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述：一键分享
     */
    private void showShare(String sharepath) {
        // ShareSDK is initialised before the OnekeyShare dialog is built; the same page URL serves
        // as title link, share link and site address.
        ShareSDK.initSDK(getApplicationContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("资讯分享");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(sharepath);
        // text是分享文本
        oks.setText(sharetext);
        // imagePath是图片的本地路径
        oks.setImagePath(Utils.tempFilePath(getApplicationContext()) + "/default_header.png");
        // url是分享链接
        oks.setUrl(sharepath);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(this.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(sharepath);
        // 启动分享GUI
        oks.show(getApplicationContext());
    }

    /**
     * Shows strs as an untitled list; index 0 opens registration, 1 opens login and 2 dismisses,
     * so strs must hold those three entries in that order.
     */
    public void showPickDialog() {
        new AlertDialog.Builder(this).setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 注册
                        intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                        startActivity(intent);
                        break;
                    case 1: // 登录
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        break;
                    case 2:// 取消
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Same three-way choice as showPickDialog, with a title telling the user they are not logged
     * in; every login check in this class calls this version.
     */
    public void showPickDialogTo() {
        new AlertDialog.Builder(this).setTitle("你还没有登录").setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 注册
                        intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                        startActivity(intent);
                        break;
                    case 1: // 登录
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        break;
                    case 2:// 取消
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads userId so that a user who logged in from the dialog can comment and collect
        // without reopening the page.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
    }

    /**
     * Handles fullscreen content such as video by swapping it in place of the WebView inside
     * rl_ed_item_detail and hiding the title bar, then restoring both when it ends.
     */
    public class MyWebChromeClient extends WebChromeClient {
        private View myView = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view may show at a time; a second request is refused at once by
            // reporting it hidden.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView is removed before the custom view is added, so the container holds
            // exactly one of them.
            rl_ed_item_detail.removeView(wv_detailinfo);
            rl_ed_item_detail.addView(view);
            myView = view;
            myCallBack = callback;
            ly_title.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView: the WebView goes back into the container, the callback is
            // told the view is gone, and the title bar reappears.
            if (myView != null) {
                rl_ed_item_detail.removeView(myView);
                myView = null;
                rl_ed_item_detail.addView(wv_detailinfo);
                myCallBack.onCustomViewHidden();
                ly_title.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback saved by onShowCustomView and invoked once in onHideCustomView; it is set before
     * any hide call can reach it.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;
    @ViewInject(R.id.ly_title)
    private RelativeLayout ly_title;

    @ViewInject(R.id.rl_ed_item_detail)
    private RelativeLayout rl_ed_item_detail;

    public class Holder {
        private TextView tv_comname, tv_comment_date, tv_comment_descri, tv_comment_supportnum;
        private ImageView iv_comhead, iv_comup;
        private LinearLayout ll_comshead;
    }
}
