/*
 * Shows one news item as a swipeable gallery of large images, and lets the user comment on it,
 * collect or uncollect it, and share it. onCreate reads the item's id, title, showType, comment
 * count and share text from the launching Intent, then calls getData, which posts them to
 * Urls.INFO_DETAIL and fills an ImagePagerAdapter from the response. Click handles every button,
 * and the comment and collect actions read the shared userId and isCol fields. When userId is
 * null, those actions open a register/login dialog built from the strs array. onResume re-reads
 * userId, so a login done on another screen takes effect when the user returns here.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.peixunjia.bean.BigImageInfoBean;
import telnoza.com.cn.peixunjia.bean.CommenBean;
import telnoza.com.cn.peixunjia.pager.HackyViewPager;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;

import uk.co.senab.photoview.PhotoView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * Gallery screen for a multi-image news item; its views are bound by xUtils annotations, and all
 * its network calls go through xUtils HttpUtils.
 */
public class InfoDetailBigActivity extends Activity {

    /**
     * Custom ViewPager that shows one ImagePagerAdapter page per image returned by getData.
     */
    @ViewInject(R.id.big_pager)
    private HackyViewPager big_pager;
    @ViewInject(R.id.iv_detailcol)
    private ImageView iv_detailcol;

    /**
     * Labels for the register/login/cancel dialog; Click fills it just before calling
     * showPickDialog or showPickDialogTo, which use the indexes 0, 1 and 2 to pick the action.
     */
    private String[] strs;
    /**
     * The news id is posted as "id" to the detail and collect requests and as "consultId" to the
     * comment request.
     */
    private String id,title;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @ViewInject(R.id.tv_bigpiccomment)
    private TextView tv_bigpiccomment;
    /**
     * commentnum is shown on the comment button and forwarded unchanged to InfoCommentActivity;
     * showType is only posted with the detail request.
     */
    private String commentnum,showType;

    @ViewInject(R.id.rl_bigcomment)
    private RelativeLayout rl_bigcomment;
    @ViewInject(R.id.tv_detcancle)
    private TextView tv_detcancle;
    @ViewInject(R.id.tv_detsend)
    private TextView tv_detsend;
    @ViewInject(R.id.et_commentcontent)
    private EditText et_commentcontent;

    private HttpUtils httpUtils;
    /**
     * Null means no stored login, and then the comment and collect actions show the login dialog
     * instead of acting.
     */
    private String userId;
    private List<BigImageInfoBean.BigImageInfoItem>  biglists;
    private Intent intent;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    /**
     * Collection state, sent as "type" to Urls.INFO_COL; "0" goes with the black_collec icon, and
     * any other value goes with det_collec_pre.
     */
    private String isCol = "1";

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    /**
     * Used both as the screen title and as the text of the share.
     */
    private  String sharetext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.big_image_pager);
        MyApplication.getInstance().addActivity(this);
        // Injection has to run after setContentView, because it looks up the annotated view ids in
        // the inflated layout; every view field is null before this call.
        ViewUtils.inject(this);
        // 图片缓存配置
        initImageLoader(this);
        iv_back.setVisibility(View.VISIBLE);

        // Reads the stored login id, with null as the default when none has been saved.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(),"userId", null);
        id = getIntent().getStringExtra("infoId");
        title = getIntent().getStringExtra("title");

        showType = getIntent().getStringExtra("showType");
        commentnum = getIntent().getStringExtra("commentnum");
        sharetext =  getIntent().getStringExtra("sharetext");

        tv_main_title.setText(sharetext);
        // The count is shown with a suffix, so an extra of "12" becomes "12 评论".
        tv_bigpiccomment.setText(commentnum+" 评论");
        // Shared by every pager page: an empty URI shows ic_empty, a failed load shows ic_error,
        // the view is cleared before loading, images are cached on disk, and each image fades in
        // over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_empty)
                .showImageOnFail(R.mipmap.ic_error).resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Without a network only a toast is shown and no request is sent, so the pager stays
        // empty.
        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();;
        } else {
            getData();
        }
    }

    /**
     * Posts title, id, showType and userId, which may be null for a guest, and builds the pager
     * from the reply.
     */
    private void getData() {

        httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("title",title);
        requestParams.addBodyParameter("id", id);
        requestParams.addBodyParameter("showType", showType);
        requestParams.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_DETAIL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e(id+showType+"多张大图资讯--------"+responseInfo.result);
                BigImageInfoBean bigImageInfoBean = GsonUtil.jsonToBean(responseInfo.result,BigImageInfoBean.class);
               // The reply is used only when it parses and its errorCode equals "1200"; any other
               // reply leaves the screen unchanged.
               if (bigImageInfoBean != null && bigImageInfoBean.errorCode.equals("1200")) {
                   isCol = bigImageInfoBean.isCol;
                   // Sets the collect icon from the server's state, so a later tap on collect
                   // toggles from the right starting value.
                   if (isCol.equals("0")) {
                       iv_detailcol.setBackgroundResource(R.mipmap.black_collec);
                   }else{
                       iv_detailcol.setBackgroundResource(R.mipmap.det_collec_pre);
                   }
                   // A fresh list is built for each reply, and the adapter is set only when the
                   // data list has at least one item.
                   biglists = new ArrayList<BigImageInfoBean.BigImageInfoItem>();
                   if (bigImageInfoBean.data.size() > 0) {
                       biglists.addAll(bigImageInfoBean.data) ;
                       // Here this refers to the anonymous RequestCallBack, which matches the
                       // adapter constructor's second parameter type.
                       big_pager.setAdapter(new ImagePagerAdapter(biglists,this));
                       big_pager.setCurrentItem(0);
                   }

               }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * One handler for all seven clickable views, dispatched on the view id.
     */
    @OnClick(value = { R.id.tv_bigpiccomment,R.id.iv_back,R.id.iv_detailshare,R.id.tv_detcancle,R.id.tv_detsend,R.id.iv_detailcom,R.id.iv_detailcol})
    public void Click(View view) {
        switch (view.getId()) {
            case R.id.tv_bigpiccomment:
                // A guest tapping the comment count gets the titled login dialog; a logged-in user
                // opens the full comment list.
                if (userId == null) {
                    strs = new String[]{"没有账号，立即注册","已有账号，立即登录", "取消"};
                    showPickDialogTo();
                }else {
                    intent = new Intent(getApplicationContext(),InfoCommentActivity.class);
                    intent.putExtra("infoId",id);
                    intent.putExtra("commentnum",commentnum);
                    startActivity(intent);
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_detailshare:
                // The share link is the service base URL followed by a slash.
                showShare(Urls.BASEURL + "/");

                break;
            case R.id.iv_detailcom:
                if (userId == null) {
                    strs = new String[]{"没有账号，立即注册","已有账号，立即登录", "取消"};
                    showPickDialogTo();
                }else {
                    // Only reveals the input panel; the comment is sent by the tv_detsend case.
                    rl_bigcomment.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.tv_detcancle:
                rl_bigcomment.setVisibility(View.GONE);
                // Hides the keyboard along with the panel, so it does not stay open over the
                // pager.
                Utils.hideSoftInput(et_commentcontent, getApplication());
                break;
            case R.id.tv_detsend:
                String content = et_commentcontent.getText().toString();
                // Blank input only shows a prompt and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getApplicationContext(),"请输入内容",Toast.LENGTH_SHORT).show();;
                }else {
                    httpUtils = new HttpUtils();
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("consultId", id);
                    requestParams.addBodyParameter("content", content);
                    requestParams.addBodyParameter("userId", userId);
                    httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMENT, requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                            // On success the text is cleared and the panel and keyboard are
                            // hidden, so the next comment starts empty; any other parsed reply
                            // shows a failure toast.
                            if (commenBean != null && commenBean.errorCode.equals("1200")) {
                                Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
                                et_commentcontent.setText("");
                                rl_bigcomment.setVisibility(View.GONE);
                                Utils.hideSoftInput(et_commentcontent, getApplication());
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
            case R.id.iv_detailcol:
                if (userId == null) {
                    strs = new String[]{"没有账号，立即注册","已有账号，立即登录", "取消"};
                    // Unlike the comment paths, the collect path uses the dialog without a title.
                    showPickDialog();
                }else {
                    httpUtils = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userId",userId);
                    params.addBodyParameter("id",id);
                    // The current state is sent, and the server is expected to toggle from it.
                    params.addBodyParameter("type", isCol);

                    httpUtils.send(HttpRequest.HttpMethod.POST, Urls.INFO_COL, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result,CommenBean.class);
                            if (commenBean != null && commenBean.errorCode.equals("1200")) {
                                // Flips the local state only after a "1200" reply; for example,
                                // with isCol "0" the request sends type "0", the icon becomes
                                // det_collec_pre and isCol becomes "1".
                                if (isCol.equals("0")) {
                                    iv_detailcol.setBackgroundResource(R.mipmap.det_collec_pre);
                                    Toast.makeText(getApplicationContext(),"收藏成功",Toast.LENGTH_SHORT).show();;
                                    isCol = "1";
                                }else{
                                    iv_detailcol.setBackgroundResource(R.mipmap.black_collec);
                                    Toast.makeText(getApplicationContext(),"已取消收藏",Toast.LENGTH_SHORT).show();;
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
        }
    }

    /**
     * 对话框设置
     */
    public void showPickDialog() {
        // Builds an untitled list dialog from strs.
        new AlertDialog.Builder(InfoDetailBigActivity.this).setItems(strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens registration, 1 opens login, and 2 just closes the dialog.
                switch (which) {
                    case 0:
                        // 跳转到注册页面
                        intent = new Intent(getApplicationContext(),RegisterVCodeActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        //跳转登录页面
                        intent = new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }

        }).show();
    }

    /**
     * 对话框设置
     */
    public void showPickDialogTo() {
        // Same three choices as showPickDialog, with a title saying that only logged-in users can
        // comment.
        new AlertDialog.Builder(InfoDetailBigActivity.this).setTitle("只有登录用户才能评论").setItems(strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 跳转到注册页面
                        intent = new Intent(getApplicationContext(),RegisterVCodeActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        //跳转登录页面
                        intent = new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }

        }).show();
    }

    /**
     * 图片缓存配置
     */
    public void initImageLoader(Context context) {
        // Configures the shared ImageLoader singleton with a lowered thread priority, one cached
        // size per image in memory, MD5-named disk cache files, and LIFO ordering, so the most
        // recently requested page loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 图片适配器
     **/
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * The inflater and context come from the enclosing activity; images is the list built in
         * getData.
         */
        private  LayoutInflater inflater;
        private Context mContext;
        private List<BigImageInfoBean.BigImageInfoItem> images;

        ImagePagerAdapter(List<BigImageInfoBean.BigImageInfoItem> images, RequestCallBack<String> callBack) {
            this.images = images;
            mContext = getApplicationContext();
            inflater = getLayoutInflater();
        }

        /**
         * Removes the page view that instantiateItem returned, since that view is also the page's
         * key object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // One page per item in the list passed to the constructor.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated without attaching, because the view is added to the pager explicitly below.
            View imageLayout = inflater.inflate(R.layout.item_big_image, view, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final TextView tv_bigimage = (TextView)imageLayout.findViewById(R.id.tv_bigpicdescri);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // Loads the item's image into a zoomable PhotoView; the listener drives the page's
            // spinner and caption.
            imageLoader.displayImage(images.get(position).image, imageView, options,
new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            // Turns the loader's failure type into a toast message and hides the
                            // spinner either way.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                            // The caption is written only after a successful load; for example,
                            // the second of five items reads "2/5" followed by two spaces and the
                            // item's content.
                            tv_bigimage.setText(String.valueOf(position+1)+"/"+String.valueOf(images.size())+"  "+images.get(position).content);
                        }
                    });
            ((ViewPager) view).addView(imageLayout, 0);
            // The inflated layout itself is the page key, which is what isViewFromObject compares
            // against.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view as its key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 资讯分享
     */

    private void showShare(String url) {
        // Initializes ShareSDK before building the one-key share dialog.
        ShareSDK.initSDK(getApplicationContext());
        OnekeyShare oks = new OnekeyShare();

        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("资讯分享");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(sharetext);
        // imagePath是图片的本地路径
        oks.setImagePath(Utils.tempFilePath(getApplicationContext())+"/default_header.png");//确保存在此张图片
        // The target, title and site URLs are all set to the same link.
        oks.setUrl(url);
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(getApplicationContext());
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the login id, so returning from the login or registration screen opened by the
        // dialog enables commenting and collecting without recreating the activity.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(),"userId", null);
    }
}
