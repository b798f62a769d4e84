/*
 * Renders each comment on the community screen as a TextView built in code. It shows a plain
 * comment or a reply depending on whether cUserName is empty. In both forms the author is shown as
 * "我" when its userId matches the stored "userId", and the names are coloured blackblue by spans.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.CommunityBean;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;

/**
 * Function:社区界面 -- 评论适配器
 */
public class CommunityCommentAdapter extends MyBaseAdapter {
    /**
     * Holds the constructor's list, whose items must be CommunityBean.CommentInfo.
     */
    private List<CommunityBean.CommentInfo> list = new ArrayList<>();

    public CommunityCommentAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {

            // TextViews are built in code, so recycled views are cast back directly with no
            // holder.
            textView = new TextView(context);
            textView.setTextSize(15);
            textView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            textView = (TextView) convertView;
        }
        String msg;
        SpannableStringBuilder ss;
        //判断是不是回复
        if (TextUtils.isEmpty(list.get(position).cUserName)) {
            /**
             * 当是自己的评论时,显示我
             */
            String mUserId = SharedPreferencesUtil.getStringData(context, "userId", "-1");
            // In the plain case the stored id defaults to "-1" when missing, so no comment matches
            // it unless its own userId is "-1". userId must be non-null for the equals call.
            String fromName = null;
            LogUtils.e(mUserId + "--------" + list.get(position).userId);
            if (list.get(position).userId.equals(mUserId)) {
                fromName = "我";
            } else {
                fromName = list.get(position).userName;
            }
            // For example, an own comment reads "我 : hello", and the name span covers 0 to
            // fromName.length(), here 0–1.
            msg = fromName + " : " + list.get(position).content;
            ss = new SpannableStringBuilder(msg);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        } else {

            /**
             * 当是自己的评论时,显示我
             */
            String mUserId = SharedPreferencesUtil.getStringData(context, "userId", null);
            // Here the default is null, and equals(null) returns false, so with no stored id every
            // author is shown by name.
            String fromName = null;
            if (list.get(position).userId.equals(mUserId)) {
                fromName = "我";
            } else {
                fromName = list.get(position).userName;
            }
            // " 回复 " is four characters long, so the target name span starts at fromName.length()
            // + 4. For fromName "我" and cUserName "Li", the spans are 0–1 and 5–7.
            msg = fromName + " 回复 " + list.get(position).cUserName + " : " + list.get(position).content;
            ss = new SpannableStringBuilder(msg);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), fromName.length() + 4, fromName.length() + 4 + list.get(position).cUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }

        return textView;
    }

    private class ViewHolder {
        private TextView tv_item_comment_fromname, tv_item_comment_reply, tv_item_comment_toname, tv_item_comment_replytext, tv_item_comment_content;
    }
}
