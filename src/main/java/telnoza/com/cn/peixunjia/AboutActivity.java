/*
 * Shows an about screen with the app's version name and three actions: go back, share through
 * OnekeyShare, or check for an update. The update path runs checkUpdate, then processData, then a
 * dialog whose confirm button either installs an APK already on disk or calls downloadApk, which
 * installs when the download finishes. The string preference "isDownload" is a flag shared across
 * this flow: it is set to "1" just before a download starts and reset to "0" when the download
 * succeeds or fails. While the flag reads "1", tapping update only shows a toast. currVersion, set
 * in initData, is what the update request sends.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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

import java.io.File;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.VersionBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

public class AboutActivity extends Activity{
    @ViewInject(R.id.tv_about_version)
    private TextView tv_about_version;
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.rl_about_share)
    private RelativeLayout rl_about_share;
    @ViewInject(R.id.rl_about_update)
    private RelativeLayout rl_about_update;
    /**
     * Holds the last parsed update response; the dialog's confirm button reads its url again,
     * after processData has returned.
     */
    private VersionBean versionBean;
    /**
     * Set only when the user confirms the update dialog; downloadApk and installApk both read it,
     * so neither can be called before that point.
     */
    private String tempApkPath;
    /**
     * Version name shown on screen and sent as the update request's "title"; null when
     * getSysVersion's lookup threw.
     */
    private String currVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the feature is requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        MyApplication.getInstance().addActivity(this);
        // Fills the @ViewInject fields and binds the @OnClick handler; it comes after
        // setContentView so the ids resolve, and before initData, which dereferences those fields.
        ViewUtils.inject(this);
        initData();
    }

    public void initData(){
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("关于我们");
        currVersion = getSysVersion();
        tv_about_version.setText(currVersion);
    }
    @OnClick({R.id.rl_about_update,R.id.rl_about_share,R.id.iv_inc_title_back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.rl_about_update:
                // The default "0" covers the case where no download has ever been stored, so the
                // first tap always reaches checkUpdate.
                String isDownload = SharedPreferencesUtil.getStringData(getApplicationContext(), "isDownload", "0");
                if (isDownload.equals("1")){
                    Toast.makeText(getApplicationContext(),"正在下载，请稍后",Toast.LENGTH_SHORT).show();
                }else {
                    checkUpdate();
                }
                break;
            case R.id.rl_about_share:
                //微信、QQ等分享
                String dataUrl = "暂无分享连接！";
                showShare(dataUrl);
                break;
            case R.id.iv_inc_title_back:
                finish();
                break;
        }
    }
    private void checkUpdate(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The server is given the running version name and type "1" and decides from them whether
        // a newer version exists.
        params.addBodyParameter("title",currVersion);
        params.addBodyParameter("type","1");
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CHECK_UPDATE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("检查更新请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed check is only logged; the user gets no message.
                LogUtils.e("检查更新请求失败:"+s);
            }
        });
    }
    private void processData(String result){
        // Only a flag of "1" opens the dialog; any other flag ends the flow silently.
        versionBean = GsonUtil.jsonToBean(result,VersionBean.class);
        //有新版本
        if (versionBean.flag.equals("1")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog can close only through one of its two buttons.
            builder.setCancelable(false);
            builder.setTitle("更新提示");
            builder.setMessage(versionBean.msg);
            builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The local file name is the URL's last path segment, so "a/b/app.apk" becomes
                    // "app.apk" in the temp directory; if that file survives from an earlier
                    // download it is installed without a new request.
                    tempApkPath = Utils.tempFilePath(getApplicationContext()) + "/" + getApkName(versionBean.url);
                    File file = new File(tempApkPath);
                    if (file.exists()){
                        installApk();
                    }else {
                        // The flag is raised before the download begins, so further taps on update
                        // show a toast instead of starting a second download.
                        SharedPreferencesUtil.saveStringData(getApplicationContext(),"isDownload","1");
                        Toast.makeText(getApplicationContext(), "正在下载，稍后会自动安装", Toast.LENGTH_SHORT).show();
                        downloadApk(versionBean.url);
                    }
                }
            });
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void downloadApk(String url){
        HttpUtils httpUtils = new HttpUtils();
        // xUtils writes the response body straight to tempApkPath and hands back the File on
        // success.
        httpUtils.download(url, tempApkPath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("下载apk成功:" + responseInfo.result);
                //改变下载状态
                SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownload", "0");
                installApk();
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("下载apk失败:"+s);
                SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownload", "0");
            }
        });
    }
    public void installApk(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        //指定apk路径
        File file = new File(tempApkPath);
        //文件转uri
        Uri dataUri = Uri.fromFile(file);
        // The package-archive MIME type routes the file to the system installer.
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
    /**
     * Returns null when the package lookup throws, since the exception is only printed.
     */
    public String getSysVersion(){
        PackageManager pManager = getPackageManager();
        String packageName = getPackageName();
        String version = null;
        try {
            PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    public String getApkName(String url){
        // lastIndexOf gives -1 when there is no slash, so the substring starts at 0 and the whole
        // string is returned.
        return url.substring(url.lastIndexOf("/")+1);
    }

    private void showShare(String dataUrl) {
        // The SDK is initialised on each share before the OnekeyShare dialog is built.
        ShareSDK.initSDK(getApplicationContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，新浪微博、人人网、邮箱等使用
        oks.setTitle("资讯分享");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(dataUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("");
        //默认分享图片
        oks.setImagePath(Utils.tempFilePath(getApplicationContext()) + "/default_header.png");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(dataUrl);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(dataUrl);
        // One fixed text is used as the title link, the URL and the site URL, with empty text and
        // comment.
        oks.show(getApplicationContext());
    }
}
