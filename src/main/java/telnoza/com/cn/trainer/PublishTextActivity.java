/*
 * Composes a post from text plus up to nine photos and sends it to Urls.PUBLISH as a multipart
 * POST. The shared list imgList drives the photo grid: it holds the compressed photo paths
 * followed by the path of a placeholder image, addmore, which must stay last. Tapping the
 * placeholder opens a gallery or camera menu. onActivityResult takes the placeholder out of the
 * list and hands the chosen paths to compressImgs, which re-encodes them on a worker thread,
 * appends the new paths and puts the placeholder back. The send button checks the text, then
 * attaches every entry except the last one and shows upload progress in kilobytes.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import telnoza.com.cn.trainer.adapter.GridImgAdapter;
import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.AddImgPopupWindow;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.LoadImgActivity;

public class PublishTextActivity extends Activity {

    /**
     * 发送
     */
    @ViewInject(R.id.tv_inc_title_right)
    private TextView tv_inc_title_right;

    /**
     * 主标题
     */
    @ViewInject(R.id.tv_inc_title_main)
    private TextView tv_inc_title_main;

    /**
     * 返回
     */
    @ViewInject(R.id.iv_inc_title_back)
    private ImageView iv_inc_title_back;

    /**
     * 编辑框
     */
    @ViewInject(R.id.et_publish_text)
    private EditText et_publish_text;

    /**
     * 显示图片
     */
    @ViewInject(R.id.gv_publish_text)
    private GridView gv_publish_text;

    /**
     * 多张图片列表
     */
    private List<String> imgList = new ArrayList<>();

    /**
     * GridView适配器
     */
    private GridImgAdapter gridImgAdapter;

    /**
     * 添加更多图片
     */
    private String addmore;

    /**
     * 添加选择图片和拍照菜单
     */
    private AddImgPopupWindow addImgPopupWindow;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 进度条 （显示上传进度）
     */
    private ProgressDialog progressDialog;

    /**
     * 是否有重复图片
     */
    private boolean hasDuplicateImage = false;

    /**
     * 点击拍照保存的图片
     */
    private String tempImgName;

    /**
     * 临时路径
     */
    private String tempPath;
    /**
     * Reused for both the gallery and the camera launch, and both start with request code 0.
     */
    private Intent intent;

    /**
     * Sets up the title bar, the placeholder image, the progress dialog and the grid, which starts
     * out holding only the placeholder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_publish_text);
        ViewUtils.inject(this);

        iv_inc_title_back.setVisibility(View.VISIBLE);
        tv_inc_title_right.setVisibility(View.VISIBLE);
        tv_inc_title_right.setText("发布");

        tv_inc_title_main.setText("发布动态");

        // Null when no user id is stored; publish sends whatever is read here.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId",null);

        // The asset is copied to the temp directory only once, and this path also serves as the
        // placeholder's identity in imgList and in the click check.
        addmore = Utils.tempFilePath(getApplicationContext()) + "/addmore.png";
        File file = new File(addmore);
        if(!file.exists()){
            createAddMore();
        }

        //初始化进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式为水平进度条
        progressDialog.setCancelable(false);//不可点击取消
        progressDialog.setCanceledOnTouchOutside(false);//不可点击外部取消
        // The two numbers are filled from setMax and setProgress in onLoading, which are byte
        // counts divided by 1024.
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");//进度条显示格式

        // Must remain the final entry, because publish skips the last entry and compressImgs
        // restores it at the end.
        imgList.add(0,addmore);

        // The adapter gets this same list object, so edits to imgList appear after
        // notifyDataSetChanged.
        gridImgAdapter = new GridImgAdapter(getApplicationContext(), imgList);
        gv_publish_text.setAdapter(gridImgAdapter);

        gv_publish_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e("size:"+imgList.size());

                // Only the last cell, the placeholder, opens the menu; while photos are being
                // compressed the placeholder is out of the list, so no cell opens it. The size
                // includes the placeholder, so a size of 10 means nine photos are already chosen.
                if(position==imgList.indexOf(addmore)){
                    if(imgList.size()<=9){
                        addImgPopupWindow = new AddImgPopupWindow(PublishTextActivity.this, onClickListener);
                        addImgPopupWindow.showAtLocation((View) findViewById(R.id.ll_activity_publish_text),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                        // Hides the keyboard of the text box while the menu is shown.
                        Utils.hideSoftInput(et_publish_text,getApplicationContext());
                    }else{
                        Toast.makeText(getApplicationContext(),"最多可以选择九张照片",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Handles the three rows of the add-image menu; every row dismisses the menu.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pop_picture_photo:
                    intent = new Intent(getApplicationContext(),LoadImgActivity.class);
                    // The gallery screen answers with result code 1 and an "imgsPath" extra.
                    // onActivityResult tells it apart from the camera by that code, and by
                    // tempImgName being unset.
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
     * 拍照
     */
    private void takePhoto() {
        // Photos are written to a "temp" subfolder, created on first use.
        tempPath = Utils.tempFilePath(getApplicationContext()) + "/temp";
        File file = new File(tempPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The name is a 14-digit timestamp to the second plus ".jpg", so two shots within the same
        // second get the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        tempImgName = dateStr + ".jpg";
        LogUtils.e("tempImgName:"+tempImgName);

        // The camera app writes the full image to this file. onActivityResult rebuilds the same
        // path from tempPath and tempImgName.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath, tempImgName)));
        startActivityForResult(intent, 0);
    }

    /**
     * 在SD卡上创建增加图片的缩略图addmore
     */
    private void createAddMore() {
        // Copies the asset in 1 KB chunks. Exceptions are caught and logged, so onCreate continues
        // either way.
        File file = new File(Utils.tempFilePath(getApplicationContext()), "addmore.png");
        if (!file.exists()) {
            AssetManager assetManager = getApplicationContext().getAssets();
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                is = assetManager.open("addmore.png");
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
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
     * Back closes the screen; send validates the input and starts the upload.
     */
    @OnClick({R.id.tv_inc_title_right,R.id.iv_inc_title_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_inc_title_back:
                finish();
                break;

            case R.id.tv_inc_title_right:

                // Trimmed, so text made only of spaces counts as empty.
                String textContent = et_publish_text.getText().toString().trim();

                // A size of 1 means only the placeholder is left. Empty text with no photos is
                // refused. Text that is present must be 4 to 256 characters, so "abc" is refused.
                // Empty text with at least one photo passes both checks.
                if(TextUtils.isEmpty(textContent)&&imgList.size()-1==0){
                    Toast.makeText(getApplicationContext(),"请输入发布内容",Toast.LENGTH_SHORT).show();
                }else if(!TextUtils.isEmpty(textContent)&&(textContent.length()<4||textContent.length()>256)){
                    Toast.makeText(getApplicationContext(),"发布内容长度限制为4-256个字符",Toast.LENGTH_SHORT).show();
                }else{
                    // Disabled to block a second submit while the request runs. A failed or refused
                    // request enables it again.
                    tv_inc_title_right.setClickable(false);
                    publish();
                }

                break;
        }
    }

    /**
     * 发布图文
     */
    private void publish() {
        // Type "2" is sent when photos are present and "1" for text only.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("content", et_publish_text.getText().toString().trim());
        String type ;
        if(imgList.size()>1){
            type = "2";
        }else{
            type = "1";
        }
        params.addBodyParameter("type", type);
        // Stops before the last entry, the placeholder. For [a.jpg, b.jpg, addmore], a.jpg is sent
        // as img0, b.jpg as img1, and type is "2".
        for(int i = 0; i < imgList.size()-1 ; i++){
            params.addBodyParameter("img"+i,new File(imgList.get(i)));
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.PUBLISH, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog cannot be cancelled, so it blocks the screen until a callback
                // dismisses it.
                progressDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("发布图文请求成功:" + responseInfo.result);
                ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                // "1200" is the only code treated as success. Any other code shows the server's
                // msg and lets the user send again.
                if (!errorCodeBean.errorCode.equals("1200")) {
                    Toast.makeText(getApplicationContext(), errorCodeBean.msg, Toast.LENGTH_SHORT).show();
                    tv_inc_title_right.setClickable(true);
                    progressDialog.dismiss();
                    return;
                }
                Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                // Stores "publish" = "1" in shared preferences, then closes the screen.
                SharedPreferencesUtil.saveStringData(getApplicationContext(),"publish","1");

                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtils.e("total:" + total + "--current:" + current);
                // The cast applies before the division, so 2,560,000 bytes becomes a maximum of
                // 2500.
                progressDialog.setMax((int) total / 1024);
                progressDialog.setProgress((int) current / 1024);
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("发布图文请求失败:" + s);
                tv_inc_title_right.setClickable(true);

                progressDialog.dismiss();
            }
        });
    }

    /**
     * The two switches run independently: one on the result code (gallery) and one on the request
     * code (camera).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(requestCode + "---" + resultCode);
        switch (resultCode) {
            case 1:
                LogUtils.e("相册resultCode");
                // Comma-separated list of the selected image paths.
                String imgsPath = data.getStringExtra("imgsPath");
                if (!TextUtils.isEmpty(imgsPath)) {
                    // Drops the placeholder so compressImgs counts only real photos. The send
                    // button stays disabled until onPostExecute re-enables it.
                    imgList.remove(imgList.size() - 1);
                    compressImgs(imgsPath);
                    tv_inc_title_right.setText("处理中..");
                    tv_inc_title_right.setClickable(false);
                }
                break;

            default:
                break;
        }

        switch (requestCode) {
            case 0:
                LogUtils.e("拍照requestCode");
                LogUtils.e("size:"+imgList.size());
                // tempImgName is set only by takePhoto and cleared below, so a gallery return with
                // request code 0 skips this branch.
                if(!TextUtils.isEmpty(tempImgName)){
                    imgList.remove(imgList.size() - 1);
                    // The trailing comma is harmless: String.split drops trailing empty strings,
                    // leaving one path.
                    compressImgs(tempPath+"/"+tempImgName+",");
                    tv_inc_title_right.setText("处理中..");
                    tv_inc_title_right.setClickable(false);

                    tempImgName = null;
                }

                break;
        }

    }

    /**
     * Runs off the main thread. Each source is decoded and saved as JPEG at quality 30 in the temp
     * directory under its original file name; the paths are collected there and added to imgList
     * (the grid's list) in onPostExecute, on the main thread.
     */
    public void compressImgs(final String imgPath) {
        // The execute call passes no arguments; the paths come from the captured imgPath instead.
        new AsyncTask<String, Void, String>() {
            // Collects this batch's output paths apart from imgList, which is only changed on the
            // main thread.
            private List<String> added = new ArrayList<>();

            @Override
            protected String doInBackground(String... params) {
                String[] imgPaths = imgPath.split(",");
                for (int i = 0; i < imgPaths.length; i++) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPaths[i]);
                    // Keeps the leading slash, so "/a/b/IMG_1.jpg" gives "/IMG_1.jpg", which is
                    // then appended to the temp directory path.
                    String imgName = imgPaths[i].substring(imgPaths[i].lastIndexOf("/"), imgPaths[i].length());
                    LogUtils.e("imgName:"+imgName);
                    File file = new File(Utils.tempFilePath(getApplicationContext()) + imgName);
                    // Duplicates are found by output path, so two sources with the same file name
                    // in different folders count as one, and the second is skipped.
                    if (!imgList.contains(Utils.tempFilePath(getApplicationContext()) + imgName) && !added.contains(Utils.tempFilePath(getApplicationContext()) + imgName)) {
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // If decoding failed, bitmap is null and this call throws. The catch
                            // below then skips that image.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();

                            // The placeholder is out of the list at this point, so 9 (kept and
                            // added) means nine real photos. Any remaining paths in the batch are
                            // dropped.
                            if(imgList.size()+added.size()>=9){
                                // Toasts must be shown on the main thread, not on the worker
                                // thread. Example: with 7 photos kept and a batch of 4, two are
                                // added (7+0, then 7+1), and the third reaches 9 and stops the
                                // batch.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"最多可以选择九张照片",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return null;
                            }

                            added.add(Utils.tempFilePath(getApplicationContext()) + imgName);
                        } catch (Exception e) {
                            // A failed image is left out of added, and the loop continues with the
                            // next path.
                            e.printStackTrace();
                        }
                    } else {
                        // Reported once per batch by onPostExecute, which also resets the flag.
                        if (!hasDuplicateImage) {
                            hasDuplicateImage = true;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread, so imgList can be changed here while the grid reads it.
                tv_inc_title_right.setText("发送");
                tv_inc_title_right.setClickable(true);
                imgList.addAll(added);
                // Puts the placeholder back last, restoring the order that publish and the click
                // check rely on.
                imgList.add(addmore);
                if (hasDuplicateImage) {
                    Toast.makeText(getApplicationContext(), "已删除重复照片", Toast.LENGTH_SHORT).show();
                    hasDuplicateImage = false;
                }
                gridImgAdapter.notifyDataSetChanged();
                super.onPostExecute(s);
            }
        }.execute();
    }

}
