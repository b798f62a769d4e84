/*
 * Binds each top-level community comment to a row showing the author's round avatar, name, time
 * and text, with a nested list of its replies drawn by CommentDetailItemAdapter. Tapping the
 * avatar or the name opens DetailInfoFocusActivity, passing the author's userId as "cuserId".
 * Tapping the comment icon opens a dialog at the bottom of the screen, and its confirm button
 * posts the typed reply to Urls.COMMUNITY_COMMENT. When the server answers with errorCode "1200",
 * the reply is added to that comment's child list and the whole adapter is refreshed, which
 * rebuilds the nested list. The list field holds the reference passed to the constructor, so these
 * edits change the caller's data too.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.DetailInfoFocusActivity;
import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.CommentDetailBean;
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyListView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * Function:社区评论详情适配器
 */
public class CommentDetailAdapter extends MyBaseAdapter {
    /**
     * Holds the constructor's list reference, and each element's child list is read and appended
     * to in place.
     */
    private List<CommentDetailBean.CommentDetailInfo> list = new ArrayList<>();
    /**
     * Rebuilt as a fresh copy on every bind of a row that has replies, so the nested adapter never
     * shares the bean's own child list.
     */
    private List<CommentDetailBean.CommentChildInfo> commentChildInfos = new ArrayList<>();
    /**
     * Shared by both profile click listeners, and each click overwrites it with a new Intent
     * before starting the activity.
     */
    private Intent intent;
    /**
     * Replaced on each bind of a row with replies, so only the newest instance is kept here; each
     * nested list keeps the adapter that was set on it.
     */
    private CommentDetailItemAdapter commentDetailItemAdapter;

    /**
     * The raw List goes to both the base class and the typed field, so its items must be
     * CommentDetailBean.CommentDetailInfo or the reads in getView fail.
     */
    public CommentDetailAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in convertView's tag, so findViewById runs only when a row view
        // is first inflated.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_comment_detail_list, null);
            viewHolder.iv_item_commdetail_header = (ImageView) convertView.findViewById(R.id.iv_item_commdetail_header);
            viewHolder.tv_item_commdetail_name = (TextView) convertView.findViewById(R.id.tv_item_commdetail_name);
            viewHolder.iv_item_commdetail_comment = (ImageView) convertView.findViewById(R.id.iv_item_commdetail_comment);
            viewHolder.tv_item_commdetail_time = (TextView) convertView.findViewById(R.id.tv_item_commdetail_time);
            viewHolder.tv_item_commdetail_content = (TextView) convertView.findViewById(R.id.tv_item_commdetail_content);
            viewHolder.lv_item_commdetail_comment = (MyListView) convertView.findViewById(R.id.lv_item_commdetail_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A final copy, so the avatar thread and the click listeners can capture the holder.
        final ViewHolder holder = viewHolder;


        // The avatar load gets this row's icon URL and userId on a new thread, and one thread is
        // started on every bind, so scrolling starts one per row shown.
        new Thread(new Runnable() { //耗时操作-切换为子线程
            @Override
            public void run() {
                /**
                 * 加载圆形图片-封装的工具类
                 */
                Utils.setRoundBackImgFromUrl(context, list.get(position).icon, holder.iv_item_commdetail_header, list.get(position).userId);
            }
        }).start();

        viewHolder.tv_item_commdetail_name.setText(list.get(position).userName);
        viewHolder.tv_item_commdetail_time.setText(list.get(position).createTimeStr);
        viewHolder.tv_item_commdetail_content.setText(list.get(position).content);
        // Listeners are set again on each bind because a recycled view may still carry listeners
        // for an earlier position; the captured position picks the right author.
        viewHolder.iv_item_commdetail_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(list.get(position).content+"-------------------------");
                intent = new Intent(context, DetailInfoFocusActivity.class);
                intent.putExtra("cuserId", list.get(position).userId);
                context.startActivity(intent);
            }
        });
        viewHolder.tv_item_commdetail_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, DetailInfoFocusActivity.class);
                intent.putExtra("cuserId", list.get(position).userId);
                context.startActivity(intent);
            }
        });
        // child must be non-null here. Setting GONE in the empty case matters because a recycled
        // row could otherwise still show an earlier comment's replies.
        if (list.get(position).child.size() > 0) {
            viewHolder.lv_item_commdetail_comment.setVisibility(View.VISIBLE);
            // A new copy is made on each bind. For example, a comment with 3 replies gets a 3-item
            // list, and after a reply is posted the rebind copies all 4.
            commentChildInfos = new ArrayList<>();
            commentChildInfos.addAll(list.get(position).child);
            commentDetailItemAdapter = new CommentDetailItemAdapter(context, commentChildInfos);
            viewHolder.lv_item_commdetail_comment.setAdapter(commentDetailItemAdapter);

        } else {
            viewHolder.lv_item_commdetail_comment.setVisibility(View.GONE);
        }


        /**
         * 点击评论后弹出的对话框
         */
        viewHolder.iv_item_commdetail_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog layout is inflated fresh on each tap, so each dialog has its own
                // EditText.
                View view = View.inflate(context, R.layout.edittext_comment, null);
                final EditText editText = (EditText) view.findViewById(R.id.et_comment);
                final AlertDialog alertDialog = new AlertDialog.Builder(context)
                        /**
                         * 加载设置好的布局
                         */
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the logged-in user's id and passes null on if none is
                                // stored.
                                String mUserId = SharedPreferencesUtil.getStringData(context, "userId", null);
                                /**
                                 * 发送请求
                                 */
                                HttpUtils httpUtils = new HttpUtils();
                                RequestParams params = new RequestParams();
                                // pId is the parent comment's id and cuserId is its author, which
                                // ties the reply to this comment; the content is trimmed.
                                params.addBodyParameter("content", editText.getText().toString().trim());
                                params.addBodyParameter("userId", mUserId);
                                params.addBodyParameter("communityId", list.get(position).communityId);
                                params.addBodyParameter("cuserId", list.get(position).userId);
                                params.addBodyParameter("pId", list.get(position).id);

                                httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_COMMENT, params, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        LogUtils.e("社区评论请求成功:" + responseInfo.result);
                                        // Only errorCode "1200" counts as success. Any other code
                                        // shows no message and leaves the list unchanged, and
                                        // onFailure only logs.
                                        ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                                        /**
                                         * 发表评论成功后刷新数据
                                         */
                                        if (errorCodeBean.errorCode.equals("1200")) {
                                            Toast.makeText(context, "评论发表成功", Toast.LENGTH_SHORT).show();
                                            /**
                                             * 刷新数据
                                             */
                                            CommentDetailBean commentDetailBean = new CommentDetailBean();
                                            // CommentChildInfo is an inner class, so it has to be
                                            // created through an instance of the outer
                                            // CommentDetailBean.
                                            CommentDetailBean.CommentChildInfo commentInfo = commentDetailBean.new CommentChildInfo();
                                            // Built locally from the stored user name, the parent
                                            // author's name and the same trimmed text, so the
                                            // reply appears without fetching the list again.
                                            commentInfo.userName = SharedPreferencesUtil.getStringData(context, "userName", "");
                                            commentInfo.cUserName = list.get(position).userName;
                                            commentInfo.content = editText.getText().toString().trim();
                                            list.get(position).child.add(commentInfo);
                                            // The rows are bound again, so the reply shows under
                                            // its comment.
                                            CommentDetailAdapter.this.notifyDataSetChanged();

                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        LogUtils.e("社区评论请求失败:" + s);
                                    }
                                });
                            }
                            //取消
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Left empty, because AlertDialog closes itself when either button is
                            // pressed.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                // Gravity is set before show, so the dialog opens at the bottom of the screen.
                alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                // The dialog is shown first, and the keyboard request is then posted to this
                // thread's Handler, so it runs after show() has returned.
                alertDialog.show();
                /**
                 * 延迟20毫秒打开软键盘
                 */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showSoftInput(context);
                    }
                }, 20);

            }
        });

        return convertView;
    }

    /**
     * Caches one row's view lookups and is stored as the row view's tag.
     */
    private class ViewHolder {
        private ImageView iv_item_commdetail_header;
        private TextView tv_item_commdetail_name, tv_item_commdetail_time, tv_item_commdetail_content;
        private ImageView iv_item_commdetail_comment;
        private MyListView lv_item_commdetail_comment;
    }
}
