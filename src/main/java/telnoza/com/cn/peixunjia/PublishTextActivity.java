/*
 * Lets a user post a text update with up to nine images. onCreate seeds imgList with the path of
 * the add-image tile as its last entry. Tapping that tile opens a popup that starts either the
 * LoadImgActivity picker or the camera. onActivityResult removes the tile and passes the chosen
 * paths to compressImgs, which writes reduced JPEG copies under tempPath and puts the tile back on
 * the main thread. imgList is the grid adapter's data, the saved-state payload and the upload
 * list; saving and uploading skip its last entry. The title-bar button checks the text and posts
 * text and images as a multipart request.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import telnoza.com.cn.peixunjia.adapter.GridImgAdapter;
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.AddImgPopupWindow;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 发布图文界面
 */
public class PublishTextActivity extends Activity {

    /**
     * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;
    @ViewInject(R.id.tv_inc_title_right)
    private TextView tv_inc_title_right;
    @ViewInject(R.id.gv_publish_text)
    private GridView gv_publish_text;
    @ViewInject(R.id.et_publish_text)
    private EditText et_publish_text;
    /**
     * A new popup is built on each tap on the add-image tile; onClickListener dismisses it after
     * any choice.
     */
    private AddImgPopupWindow addImgPopupWindow;
    /**
     * Reused for both the picker and the camera launch.
     */
    private Intent intent;
    /**
     * Image paths shown in the grid; the last element is addmore except while compressImgs is
     * running.
     */
    private List<String> imgList = new ArrayList<>();
    private GridImgAdapter gridImgAdapter;
    /**
     * File path of the add-image tile icon, copied out of the assets by createAddMore.
     */
    private String addmore;
    /**
     * File name of the camera shot in progress, set by takePhoto, kept in saved state and cleared
     * once its result is handled.
     */
    private String tempImgName;
    /**
     * Folder that holds both camera shots and compressed copies.
     */
    private String tempPath;
    /**
     * Taken from the launching intent; "text" hides the image grid.
     */
    private String flag;
    private String userId;
    private ProgressDialog progressDialog;
    /**
     * Set on the worker thread when a chosen image is already listed; read and reset in
     * onPostExecute.
     */
    private boolean hasDuplicateImg = false;
    /**
     * Comma-joined image paths built for the saved state.
     */
    private String tempStr = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publish_text);
        // Injection must follow setContentView so the annotated view IDs can be found in the
        // layout.
        ViewUtils.inject(this);

        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_right.setVisibility(View.VISIBLE);
        tv_inc_title_right.setText("发布");
        tv_inc_title_main.setText("发布动态");

        // Sent as the userId body parameter on publish; defaults to null when nothing is stored.
        userId = SharedPreferencesUtil.getStringData(this.getApplicationContext(), "userId", null);
        flag = getIntent().getStringExtra("flag");

        LogUtils.e("tempImgName:" + tempImgName);

        addmore = Utils.tempFilePath(getApplicationContext()) + "/addmore.png";
        // Created up front so the camera and compressImgs have a folder to write into.
        tempPath = Environment.getExternalStorageDirectory()+"/trainer";
        File f = new File(tempPath);
        if(!f.exists()){
            f.mkdirs();
        }

        if(flag.equals("text")){
            gv_publish_text.setVisibility(View.INVISIBLE);
        }else {
            gv_publish_text.setVisibility(View.VISIBLE);
        }

        if (savedInstanceState != null) {
            // Restores the camera file name so a shot taken while the activity was recreated can
            // still be handled.
            if(!TextUtils.isEmpty(savedInstanceState.getString("imgName"))){
                tempImgName = savedInstanceState.getString("imgName");
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("temps"))) {

                // "temps" has a trailing comma, e.g. "/a.jpg,/b.jpg,"; split drops the trailing
                // empty string, giving two paths, and the tile is then appended for a size of 3.
                String[] ss = savedInstanceState.getString("temps").split(",");

                for (int i = 0; i < ss.length; i++) {
                    imgList.add(ss[i]);
                }

                imgList.add(addmore);
            } else {
                // On an empty list, inserting at 0 is the same as appending, so the tile is the
                // last entry.
                imgList.add(0, addmore);
            }
        } else {
            imgList.add(0, addmore);
        }

        File file = new File(addmore);
        if (!file.exists()) {
            createAddMore();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Both numbers are in kilobytes, because onLoading divides by 1024.
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");

        gridImgAdapter = new GridImgAdapter(getApplicationContext(), imgList);
        gv_publish_text.setAdapter(gridImgAdapter);
        gv_publish_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LogUtils.e("size:" + imgList.size());

                // Only the last cell, the addmore entry, opens the picker; while images are being
                // compressed the entry is out of the list, so no cell opens it. With up to 8 images
                // the list size is at most 9, so the picker still opens.
                if (position == imgList.indexOf(addmore)) {
                    if (imgList.size() <= 9) {
                        addImgPopupWindow = new AddImgPopupWindow(PublishTextActivity.this, onClickListener);
                        addImgPopupWindow.showAtLocation((View) findViewById(R.id.ll_activity_publish_text), Gravity.BOTTOM|Gravity.CENTER, 0, 0);
                        Utils.hideSoftInput(et_publish_text, getApplicationContext());
                    } else {
                        Toast.makeText(getApplicationContext(), "最多可以选择九张照片", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * 启动相机拍照
     */
    private void takePhoto() {
        // EXTRA_OUTPUT makes the camera write the full image to tempPath/tempImgName.
        // onActivityResult later finds it through tempImgName under request code 0.
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        tempImgName = dateStr+".jpg";

        LogUtils.e("tempImgName:"+tempImgName);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath,tempImgName)));
        startActivityForResult(intent, 0);
    }

    /**
     * 初始化“添加图片”
     */
    private void createAddMore() {
        // The asset is copied only once; later launches reuse the existing file.
        File my = new File(Utils.tempFilePath(getApplicationContext()), "addmore.png");

        if (!my.exists()) {
            AssetManager am = getApplicationContext().getAssets();
            InputStream is;
            try {
                is = am.open("addmore.png");
                FileOutputStream fos = new FileOutputStream(my);
                // 从is读出，写入fos
                byte[] buf = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream; only len bytes are written, because the last
                // read may fill part of the buffer.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                is.close();
                fos.close();
            } catch (Exception e) {
                LogUtils.i("保存addmore到SD卡失败!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the three popup buttons: gallery picker, camera, and cancel.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pop_picture_photo:
                    // The picker replies with resultCode 1 and an "imgsPath" extra, which
                    // onActivityResult handles.
                    intent = new Intent(getApplicationContext(), LoadImgActivity.class);
                    startActivityForResult(intent, 0);
                    addImgPopupWindow.dismiss();
                    break;
                case R.id.tv_pop_picture_camera:
                    takePhoto();
                    addImgPopupWindow.dismiss();
                    break;
                case R.id.tv_pop_picture_cancel:
                    addImgPopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * The annotation makes xUtils route clicks on both title-bar views here.
     */
    @OnClick({R.id.iv_inc_title_back,R.id.tv_inc_title_right})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_inc_title_back:
                this.finish();
                break;
            case R.id.tv_inc_title_right:
                String s = et_publish_text.getText().toString().trim();
                // size()-1==0 means only the tile is listed, so there are no images. Empty text is
                // allowed when images exist. Non-empty text must be 4 to 256 characters after
                // trim, so "abc" is rejected.
                if(TextUtils.isEmpty(s)&&imgList.size()-1==0){
                    Toast.makeText(this.getApplicationContext(), "请输入发布内容", Toast.LENGTH_SHORT).show();
                }else if(!TextUtils.isEmpty(s)&&(s.length()<4||s.length()>256)){
                    Toast.makeText(this.getApplicationContext(),"发布内容长度限制为4-256个字符",Toast.LENGTH_SHORT).show();
                }else {
                    // Disabled to block a second submit while the upload runs. A failed or refused
                    // upload enables it again; a successful one closes the screen.
                    tv_inc_title_right.setClickable(false);
                    publish();
                }
                break;
        }
    }

    /**
     * Builds a multipart POST: type "2" when there is at least one image besides the tile, else
     * "1"; image files are named img0, img1 and so on.
     */
    private void publish(){
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("content",et_publish_text.getText().toString().trim());
        String type;
        if(imgList.size()>1){
            type = "2";//图文
        }else {
            type = "1";//文
        }
        params.addBodyParameter("type",type);
        // The bound excludes the tile, e.g. [a, b, tile] sends img0=a and img1=b.
        for(int i=0;i<imgList.size()-1;i++){
            params.addBodyParameter("img"+i,new File(imgList.get(i)));
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.PUBLISH, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("发布图文请求成功:"+responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                // Any errorCode other than "1200" shows the server's msg, re-enables the button
                // and keeps the screen open.
                if (!errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(PublishTextActivity.this.getApplicationContext(),errorCodeBean.msg,Toast.LENGTH_SHORT).show();
                    tv_inc_title_right.setClickable(true);
                    progressDialog.dismiss();
                    return;
                }
                Toast.makeText(PublishTextActivity.this.getApplicationContext(),"发布成功",Toast.LENGTH_SHORT).show();
                // Writes "publish" = "1" to shared preferences before closing.
                SharedPreferencesUtil.saveStringData(PublishTextActivity.this.getApplicationContext(),"publish","1");
                progressDialog.dismiss();
                PublishTextActivity.this.finish();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.e("total:"+total+"--current:"+current);
                // Bytes are shown as kilobytes, e.g. 204800 total bytes gives a max of 200.
                progressDialog.setMax((int)total/1024);
                progressDialog.setProgress((int)current/1024);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("发布图文请求失败:"+s);
                tv_inc_title_right.setClickable(true);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a camera result that arrives after the activity is recreated can still find its
        // file.
        outState.putString("imgName", tempImgName);
        // Only real images are saved; the tile is left out and restoring appends it again.
        if (imgList.size() > 1) {
            tempStr = "";
            for (int i = 0; i < imgList.size() - 1; i++) {
                // [a, b, tile] becomes "a,b,", the format read back in onCreate.
                tempStr += imgList.get(i) + ",";
            }
            outState.putString("temps", tempStr);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode 1 is the picker's reply, carrying comma-separated paths.
        switch (resultCode) {
            case 1:
                LogUtils.e("相册resultCode");
                String imgsPath = data.getStringExtra("imgsPath");
                if (!TextUtils.isEmpty(imgsPath)) {
                    // The tile is removed before compression; onPostExecute appends it again.
                    imgList.remove(imgList.size() - 1);
                    compressImgs(imgsPath);

                    // Publishing is blocked and relabeled while compression runs; onPostExecute
                    // restores it as "发送".
                    tv_inc_title_right.setText("处理中..");
                    tv_inc_title_right.setClickable(false);
                }
                break;
        }

        // The picker also uses request code 0; this branch acts only when takePhoto has set
        // tempImgName.
        switch (requestCode) {
            case 0:
                LogUtils.e("tempImgName:" + tempImgName);
                LogUtils.e("size:" + imgList.size());
                if (!TextUtils.isEmpty(tempImgName)) {
                    imgList.remove(imgList.size() - 1);
                    // The trailing comma gives the same comma-joined format the picker returns.
                    compressImgs(tempPath + "/" + tempImgName + ",");

                    tv_inc_title_right.setText("处理中..");
                    tv_inc_title_right.setClickable(false);

                    // Cleared so a later result under request code 0 does not process the same
                    // shot again.
                    tempImgName = null;
                }
                break;
        }
    }

    /**
     * 压缩图片
     */
    public void compressImgs(String imgPath) {
        // Runs while the addmore entry is absent from imgList. Paths are collected on the worker
        // thread and added to imgList (the grid's list) in onPostExecute, on the main thread.
        new AsyncTask<String, Void, String>() {
            // Collects output paths during this run so that imgList itself is changed only in
            // onPostExecute.
            private List<String> added = new ArrayList<>();

            @Override
            protected String doInBackground(String... strings) {
                // Reads the enclosing method's imgPath argument; execute passes no arguments.
                String[] split = imgPath.split(",");

                for (int i = 0; i < split.length; i++) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and half height, e.g. 4000x3000 becomes
                    // 2000x1500.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(split[i], options);
                    // The name is taken from the last "/" to the end, and the output path is
                    // tempPath + "/" + that name.
                    String imgName = split[i].substring(split[i].lastIndexOf("/"), split[i].length());
                    LogUtils.e("imgName:" + imgName);
                    File f = new File(imgName);
                    LogUtils.e("压缩前:" + f.length());
                    File file = new File(tempPath + "/" + imgName);
                    // Duplicates are judged by output path, so two sources with the same file name
                    // count as one image and only the first is kept.
                    if (!imgList.contains(tempPath + "/" + imgName) && !added.contains(tempPath + "/" + imgName)) {
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // Re-encodes as JPEG at quality 30, overwriting any file already at
                            // that path.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // With addmore removed, 9 entries (kept and added) means 9 images. Any
                            // remaining selected files are skipped.
                            if (imgList.size() + added.size() >= 9) {
                                // Toast must be shown on the UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "最多可以选择九张照片", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Ends the loop early; onPostExecute still adds the paths
                                // collected so far. For example, 3 kept plus 6 added makes 9, so
                                // the file just written is not listed.
                                return null;
                            }
                            added.add(tempPath + "/" + imgName);
                            LogUtils.e("压缩后:" + file.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only records the duplicate; the toast is shown later on the main thread.
                        if (!hasDuplicateImg) {
                            hasDuplicateImg = true;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread, so changing the list and the views here is in step with
                // the grid.
                tv_inc_title_right.setText("发送");
                tv_inc_title_right.setClickable(true);
                // New paths go in first and the tile last, so the tile stays the final entry.
                imgList.addAll(added);
                imgList.add(addmore);
                if (hasDuplicateImg) {
                    Toast.makeText(getApplicationContext(), "已删除重复照片", Toast.LENGTH_SHORT).show();
                    hasDuplicateImg = false;
                }
                // The adapter holds imgList, so notifying it redraws the grid with the new images.
                gridImgAdapter.notifyDataSetChanged();
                super.onPostExecute(s);
            }
        }.execute();
    }
}
