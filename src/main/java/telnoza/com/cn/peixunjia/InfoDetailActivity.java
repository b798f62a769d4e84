/*
 * Shows one news item in a WebView and lets the reader collect it, comment on it, share it, resize
 * its text and open its comment list. onCreate picks a mode from the launching Intent: with a
 * "url" extra it just loads that page and hides the comment and action bars; otherwise it loads
 * the item page built from Urls.INFO_DETAIL_TEXT plus id and userId and, when online, asks the
 * server for the collection state through getData. The Click handler, ExampleWebViewClient and the
 * login dialogs share the fields id, userId, isCol, strs and intent. The login checks test the
 * userId that onResume rereads with a null default, and the page client turns two special link
 * names into the comment list or the login prompt.
 */
package telnoza.com.cn.peixunjia;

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
import android.widget.ProgressBar;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.CommenBean;
import telnoza.com.cn.peixunjia.bean.InfoDetailBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 资讯详情页
 */
public class InfoDetailActivity extends Activity {
    //	back
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;


    //webview
    @ViewInject(R.id.wv_detailinfo)
    private WebView wv_detailinfo;

    /**
     * Title bar; MyWebChromeClient hides it while a full-screen custom view replaces the WebView
     * and shows it again afterwards.
     */
    @ViewInject(R.id.ly_title)
    private RelativeLayout ly_title;


    /**
     * Page load progress bar, driven by MyWebChromeClient.onProgressChanged, which onCreate
     * attaches only on its online paths.
     */
    @ViewInject(R.id.myProgressBar)
    private ProgressBar myProgressBar;
    //	最外层父布局
    @ViewInject(R.id.rl_ed_item_detail)
    private RelativeLayout rl_ed_item_detail;
    //	WebSettings
    private WebSettings settings;
    //底部导航栏
    @ViewInject(R.id.iv_detailcol)
    private ImageView iv_detailcol;
    /**
     * Shows "<commentnum> 评论" in item mode and opens InfoCommentActivity when tapped; hidden in
     * url mode.
     */
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;
    /**
     * Bottom action bar with the collect, comment, share and font buttons; hidden when the
     * activity is opened with a "url" extra.
     */
    @ViewInject(R.id.rl_detbottom)
    private RelativeLayout rl_detbottom;

    //	评论
    @ViewInject(R.id.rl_detailcomment)
    private RelativeLayout rl_detailcomment;
    /**
     * Comment draft; it is cleared only after the server confirms the comment.
     */
    @ViewInject(R.id.et_commentcontent)
    private EditText et_commentcontent;
    @ViewInject(R.id.tv_detcancle)
    private TextView tv_detcancle;
    @ViewInject(R.id.tv_detsend)
    private TextView tv_detsend;


    //	标题
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;


    //	弹出框
    @ViewInject(R.id.rl_bigfont)
    private RelativeLayout rl_bigfont;
    //	文字大小4个
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.tv_3)
    private TextView tv_3;
    @ViewInject(R.id.tv_4)
    private TextView tv_4;

    /**
     * Shared by every navigation path (comment list, register, login); each path overwrites it
     * just before startActivity.
     */
    private Intent intent;
    //	userId
    private String userId;
    /**
     * Item id from the "infoId" extra; sent as "id" to the detail and collect calls and as
     * "consultId" to the comment call.
     */
    private String id;
    //接收评论数
    private String commentnum;
    private String title;
    /**
     * Replaced by a new instance before each request.
     */
    private HttpUtils httpUtils;
    //	isCollection
    private String isCol = "1";
    //showType
    private String showType;
    //	赞/踩
    private String zan;
    private String cai;
    //	Dialog
    private String[] strs;
    //	是否已经点赞
    private String isZam;
    //分享文本
    private String sharetext;

    //	popview
    private View popview;
    private PopupWindow pw;

    //	自定义的WebChromeClient
    private MyWebChromeClient myWebChromeClient;


    /**
     * Non-null only when the launching Intent carries a "url" extra; that choice decides which
     * page is shown and which controls appear.
     */
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before ViewUtils.inject fills the @ViewInject fields from it; any
        // use of those fields before the inject call would find null.
        setContentView(R.layout.infodetail);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);


        // The empty-string default means userId is not null here; onResume runs right after
        // onCreate and rereads it with a null default, and the login checks in Click rely on that
        // null.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", "");
        id = getIntent().getStringExtra("infoId");
        // Passed unchanged to the comment label and to InfoCommentActivity; a missing extra makes
        // the label read "null 评论".
        commentnum = getIntent().getStringExtra("commentnum");
        // Text that showShare puts on the share sheet.
        sharetext = getIntent().getStringExtra("sharetext");
        url = getIntent().getStringExtra("url");

        // Url mode: any page given by the caller, with no comment, collect or share controls.
        if (url != null) {
            rl_detbottom.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            // A hasNetWork result of 0 is treated as offline. This branch only switches the cache
            // mode, so JavaScript, zoom, progress updates and link interception are all left out.
            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                settings = wv_detailinfo.getSettings();
                // With no network, cached copies are used even if expired.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                wv_detailinfo.loadUrl(url);
            } else {

//	wv相关
                settings = wv_detailinfo.getSettings();
                // Online setup: narrow columns, JavaScript that may open windows, and zoom; the
                // plain WebViewClient loads links inside this WebView without intercepting the
                // special link names.
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setSupportZoom(true);
                myWebChromeClient = new MyWebChromeClient();
                wv_detailinfo.setWebViewClient(new WebViewClient());
                wv_detailinfo.setWebChromeClient(myWebChromeClient);
                wv_detailinfo.loadUrl(url);

            }

        } else {
            // Item mode: the comment count and the bottom action bar stay visible.
            tv_comment.setVisibility(View.VISIBLE);
            tv_main_title.setText("资讯详情");

            tv_comment.setText(commentnum + " 评论");


            // Offline item mode: the page comes from the cache and getData is not called, so isCol
            // keeps its initial "1" and the collect icon keeps its layout default.
            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                settings = wv_detailinfo.getSettings();
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // The page URL carries userId so the server can render per-user state. With no
                // stored user it is empty here, e.g. id 42 gives "...&id=42&userId=".
                wv_detailinfo.loadUrl(Urls.INFO_DETAIL_TEXT + "&id=" + id + "&userId=" + userId);
            } else {
//	wv相关
                settings = wv_detailinfo.getSettings();
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setSupportZoom(true);
                myWebChromeClient = new MyWebChromeClient();
                // ExampleWebViewClient intercepts the showMoreComment.go and shouldLogin.do links
                // and cancels pages that raise SSL errors.
                wv_detailinfo.setWebViewClient(new ExampleWebViewClient());
                wv_detailinfo.setWebChromeClient(myWebChromeClient);
                wv_detailinfo.loadUrl(Urls.INFO_DETAIL_TEXT + "&id=" + id + "&userId=" + userId);
                // getData runs only on this online path, after the page load has started; the page
                // load and this request run independently.
                getData();
            }

        }


    }

    /**
     * 数据
     */
    private void getData() {

        //			获取是否收藏
        httpUtils = new HttpUtils();
        // Fetches the collection state for this item and user. isCol starts as "1", so a collect
        // tap made before this reply arrives is sent with type "1".
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_DETAIL, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("详情------" + responseInfo.result);
                InfoDetailBean bean = GsonUtil.jsonToBean(responseInfo.result, InfoDetailBean.class);
                // Only errorCode "1200" updates isCol and the icon; any other code, or a failure
                // callback, leaves both as they were.
                if (bean.errorCode.equals("1200")) {
                    isCol = bean.isCol;
                    // "0" means not collected and shows the plain icon; any other value shows the
                    // selected icon.
                    if (isCol.equals("0")) {
//									无收藏
                        iv_detailcol.setBackgroundResource(R.mipmap.det_collec);
                    } else {
                        iv_detailcol.setBackgroundResource(R.mipmap.det_collec_pre);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @OnClick({R.id.iv_back, R.id.iv_detailcol, R.id.tv_detcancle, R.id.tv_detsend, R.id.iv_detailfont, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_comment, R.id.iv_detailshare, R.id.iv_detailcom})
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void Click(View view) {
        // One handler serves all twelve @OnClick ids; the font, collect and comment cases read
        // fields set in onCreate, getData and onResume.
        switch (view.getId()) {
            // userId is null only after onResume found no stored "userId"; then the register/login
            // dialog is shown instead of the comment box.
            case R.id.iv_detailcom:
//			评论框弹出
                if (userId == null) {
//					提示登录/注册
                    strs = new String[]{"没有账号，立即注册", "已有账号，立即登录", "取消"};
                    showPickDialogTo();
                } else {
                    // Hides the font panel so the two overlays never show at once.
                    rl_bigfont.setVisibility(View.GONE);
                    rl_detailcomment.setVisibility(View.VISIBLE);
                }
                break;
            //点击收藏获取文章收藏状态
            case R.id.iv_detailcol:
                if (userId == null) {
//					提示登录/注册
                    strs = new String[]{"没有账号，立即注册", "已有账号，立即登录", "取消"};
                    showPickDialogTo();
                } else {
                    //判断收藏，是否

                    httpUtils = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userId", userId);
                    params.addBodyParameter("id", id);
                    // The current state goes out as "type". For example, with isCol "0" a success
                    // switches the icon to selected and sets isCol to "1", so the next tap is sent
                    // with type "1" and un-collects.
                    params.addBodyParameter("type", isCol);
                    httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_COL, params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            CommenBean bean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                            if (bean.errorCode.equals("1200")) {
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

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }
                break;
            //分享
            case R.id.iv_detailshare:
                // The shared link carries only the id, not the userId that the page loaded in
                // onCreate carries.
                showShare(Urls.INFO_DETAIL_TEXT + "&id=" + id);
                break;
            //取消评论
            case R.id.tv_detcancle:
                // The keyboard is hidden with the tapped button's window token before the comment
                // box is hidden.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                rl_detailcomment.setVisibility(View.GONE);
                break;
            //发送评论
            case R.id.tv_detsend:
                String comment = et_commentcontent.getText().toString();
                // Empty text sends nothing; whitespace-only text is not empty to TextUtils.isEmpty
                // and is sent.
                if (TextUtils.isEmpty(comment)) {
                    Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    httpUtils = new HttpUtils();
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("consultId", id);
                    requestParams.addBodyParameter("content", comment);
                    requestParams.addBodyParameter("userId", userId);
                    httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMENT, requestParams, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            CommenBean bean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                            // On success the draft is cleared and the box closed; on any other
                            // code the draft stays in place so it can be sent again.
                            if (bean.errorCode.equals("1200")) {
                                Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
                                et_commentcontent.setText("");
                                rl_detailcomment.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(getApplicationContext(), "评论失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }
                break;
            //返回键
            case R.id.iv_back:
                this.finish();
                break;
            //字体
            case R.id.iv_detailfont:
                // Toggles the font panel; it stays open while sizes are tried.
                rl_bigfont.setVisibility(rl_bigfont.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv_1:
                // Text zoom is a percentage of normal size: 70, 100, 130 and 150 for the four
                // buttons. Each case marks its own button selected with white text and resets the
                // other three to unselected art and the shared unselected color. settings is
                // assigned on every onCreate path, so it is set by the time these run.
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
            //查看更多评论
            case R.id.tv_comment:
                // Uses the same extras as the showMoreComment.go link in ExampleWebViewClient, so
                // both routes open the same list.
                intent = new Intent(getApplicationContext(), InfoCommentActivity.class);
                intent.putExtra("infoId", id);
                intent.putExtra("commentnum", commentnum);
                startActivity(intent);
                break;

        }
    }

    /**
     * 分享
     */
    private void showShare(String url) {

        // The SDK is initialised on every share, before the sheet is built.
        ShareSDK.initSDK(getApplicationContext());
        // The one url argument fills titleUrl, url and siteUrl. The image is default_header.png
        // from the app's temp file path, and the text is the sharetext extra.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用

        oks.setTitle("资讯分享");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(sharetext);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(Utils.tempFilePath(getApplicationContext()) + "/default_header.png");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(getApplicationContext());
    }

    /**
     * 弹出框
     */
    public void showPickDialog() {
        // Shows the strs items with no title. Positions map 0 to register, 1 to login and 2 to
        // dismiss, so strs must hold its items in that order.
        AlertDialog.Builder singChoiceDialog = new AlertDialog.Builder(this);

        singChoiceDialog.setItems(strs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
//							注册
                        intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
//							登录
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;

                }
            }
        });

        singChoiceDialog.show();
    }

    public void showPickDialogTo() {
        // Works like showPickDialog but with a title. Every caller sets strs to the three
        // register/login/cancel items right before calling.
        new AlertDialog.Builder(this)
                .setTitle("你还没有登录")
                .setItems(strs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
//                注册
                                intent = new Intent(getApplicationContext(), RegisterVCodeActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
//                登录
                                intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                dialog.dismiss();
                                break;

                        }
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null default: with no stored user, userId becomes null and the collect, comment and
        // key-event checks show the login dialog; after a login elsewhere, returning here picks up
        // the new id.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
    }

    public class Holder {
        private TextView tv_comname;
        private LinearLayout ll_comshead;
        private TextView tv_comment_date;
        private TextView tv_comment_descri;
        private ImageView iv_comup;
        private TextView tv_comment_supportnum;
        private ImageView iv_comhead;
    }


    //WebViewClient
    private class ExampleWebViewClient extends WebViewClient {
        /**
         * Returning true tells the WebView that this client handled the link and the page must not
         * load it; false lets the WebView load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isCanGo = false;
            String lastSegment = url.substring(url.lastIndexOf("/") + 1);
            if ("showMoreComment.go".equals(lastSegment)) {
                isCanGo = true;
                LogUtils.e("----hhhhhh----" + lastSegment);
                intent = new Intent(getApplicationContext(), InfoCommentActivity.class);
                intent.putExtra("infoId", id);
                intent.putExtra("commentnum", commentnum);
                startActivity(intent);
            } else {
                LogUtils.e("--------" + lastSegment);
                // shouldLogin.do always opens the login dialog, whatever userId holds.
                if ("shouldLogin.do".equals(lastSegment)) {
                    isCanGo = true;
                    strs = new String[]{"没有账号，立即注册", "已有账号，立即登录", "取消"};
                    showPickDialogTo();
                }
            }
            return isCanGo;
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
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            LogUtils.e("------------------------------");
            // With no logged-in user, key events offered by the WebView are consumed and open the
            // login dialog; with a user, returning false lets the WebView handle them.
            if (userId == null) {
                strs = new String[]{"没有账号，立即注册", "已有账号，立即登录", "取消"};
                showPickDialogTo();
                return true;
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load instead of proceeding.
            handler.cancel();
        }
    }

    //	定义自己WebChromeClient
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * The full-screen view now shown in place of the WebView, or null when none is shown.
         */
        private View myView = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again and sets its progress, so a
            // new load after a finished one makes it reappear.
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.INVISIBLE);
            } else {
                // Reaching 100 hides the bar (INVISIBLE); the next page's progress shows it again.
                if (View.INVISIBLE == myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time; a second request is refused at once by
            // telling its callback the view was hidden.
            if (myView != null) {
                callback.onCustomViewHidden();

                return;
            }


            // The WebView is taken out of the root layout and the custom view put in its place;
            // onHideCustomView reverses this swap.
            rl_ed_item_detail.removeView(wv_detailinfo);
            rl_ed_item_detail.addView(view);
            myView = view;
            // Stored in the activity field myCallBack, which onHideCustomView calls.
            myCallBack = callback;
            //隐藏标题栏

            ly_title.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Nothing to undo when no custom view is showing.
            if (myView == null)
                return;

            rl_ed_item_detail.removeView(myView);
            myView = null;
            // The WebView goes back into the layout before the callback reports the custom view
            // hidden.
            rl_ed_item_detail.addView(wv_detailinfo);
            myCallBack.onCustomViewHidden();
            //显示标题栏
            ly_title.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Set by MyWebChromeClient.onShowCustomView and called by its onHideCustomView.
     */
    private WebChromeClient.CustomViewCallback myCallBack = null;

}
