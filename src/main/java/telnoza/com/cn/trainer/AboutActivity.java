/*
 * Shows the installed version name and checks a server for a newer build. A click on the update
 * row calls checkUpdate unless the persisted isDownload flag is "1". The POST response goes to
 * processData, which on flag "1" shows a non-cancelable dialog. Accepting computes tempApkPath and
 * either installs an APK already at that path or sets isDownload to "1" and calls downloadApk. The
 * download callbacks reset the flag to "0" and, on success, call installApk.
 */
package telnoza.com.cn.trainer;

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
import telnoza.com.cn.trainer.bean.VersionBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

public class AboutActivity extends Activity {
    @ViewInject(R.id.rl_about_share)
    private RelativeLayout rl_about_share;
    @ViewInject(R.id.rl_about_update)
    private RelativeLayout rl_about_update;
    @ViewInject(R.id.tv_about_version)
    private TextView tv_about_version;
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    /**
     * Set in the dialog's accept handler; installApk and downloadApk both read it, so they must
     * run after it is assigned.
     */
    private String tempApkPath;
    private VersionBean versionBean;
    private String currVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        MyApplication.getInstance().addActivity(this);
        // Injection must follow setContentView so the annotated fields find their views, and must
        // precede initData, which uses them.
        ViewUtils.inject(this);
        initData();
    }

    public void initData() {
        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_main.setText("关于我们");
        // May be null when getSysVersion catches an exception; the same value is later sent as the
        // title parameter.
        currVersion = getSysVersion();
        tv_about_version.setText(currVersion);
    }

    @OnClick({R.id.iv_inc_title_back, R.id.rl_about_update, R.id.rl_about_share})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about_update:
                // The flag lives in SharedPreferences, so it outlasts this activity; a second
                // click during a download only shows a toast.
                String isDownload = SharedPreferencesUtil.getStringData(getApplicationContext(), "isDownload", "0");
                if (isDownload.equals("1")) {
                    //此时正在下载
                    Toast.makeText(getApplicationContext(), "正在下载，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    //点击检查更新
                    checkUpdate();
                }
                break;
            case R.id.iv_inc_title_back:
                finish();
                break;
            case R.id.rl_about_share:

                break;
        }
    }

    private void checkUpdate() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("title", currVersion);//版本号
        params.addBodyParameter("type", "1");

        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.CHECK_UPDATE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("检查更新请求成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed check only logs; the user sees no message.
                LogUtils.e("检查更新请求失败:" + s);
            }
        });
    }

    private void processData(String result) {
        //解析数据 和 弹出弹窗
        versionBean = GsonUtil.jsonToBean(result, VersionBean.class);
        //flag 为 1 时弹出更新提示
        if (versionBean.flag.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
            // With cancelable false, Back cannot close the dialog; one of its two buttons must be
            // chosen.
            builder.setCancelable(false);
            builder.setTitle("更新提示");
            builder.setMessage(versionBean.msg);
            builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The file name is the last URL segment; for example, a URL ending in
                    // /files/trainer.apk gives tempFilePath + "/trainer.apk".
                    tempApkPath = Utils.tempFilePath(getApplicationContext()) + "/" + getApkName(versionBean.url);
                    //判断是否存在已经下载的
                    File file = new File(tempApkPath);
                    if (file.exists()) {
                        // Any file already at that path is installed without downloading again, so
                        // the URL's last segment is the only cache key.
                        installApk();
                    } else {
                        //开始在后台下载
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownload", "1");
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


    public void downloadApk(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, tempApkPath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("下载apk成功:" + responseInfo.result);
                // Reset before installing so the update row works again whatever the user does in
                // the installer.
                SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownload", "0");//完成下载
                installApk();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("下载apk失败:" + s);
                SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownload", "0");//下载出错
            }
        });

    }

    public void installApk() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File apkfile = new File(tempApkPath);
        Uri dataUri = Uri.fromFile(apkfile);
        // The APK MIME type lets the system route this ACTION_VIEW file URI to the package
        // installer.
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public String getSysVersion() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        String packageName = getPackageName();
        String version = null;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName,0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the package lookup throws.
        return version;
    }

    public String getApkName(String url) {
        // With no slash, lastIndexOf gives -1, so substring(0) returns the whole URL; for
        // "a/b/c.apk" it returns "c.apk".
        int index = url.lastIndexOf("/");
        return url.substring(index + 1);
    }
}
