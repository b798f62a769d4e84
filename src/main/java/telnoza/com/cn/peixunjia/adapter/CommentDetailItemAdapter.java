/*
 * Renders each reply of a comment as a TextView built in code, reading "userName  回复  cUserName :
 * content", with both names coloured blackblue by spans.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.CommentDetailBean;

/**
 * Function:社区评论详情-- 评论适配器
 */
public class CommentDetailItemAdapter extends MyBaseAdapter {
    /**
     * Holds the list passed in, which CommentDetailAdapter supplies as a fresh copy of one
     * comment's child replies.
     */
    private List<CommentDetailBean.CommentChildInfo> list = new ArrayList<>();

    public CommentDetailItemAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // Row views are TextViews made in code, so a recycled convertView can be cast straight
            // back with no holder.
            textView = new TextView(context);
            textView.setTextSize(15);
            textView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            textView = (TextView) convertView;
        }

        String msg = list.get(position).userName + "  回复  " + list.get(position).cUserName + " : " + list.get(position).content;
        SpannableStringBuilder ss = new SpannableStringBuilder(msg);
        // The separator "  回复  " is six characters long, so the second name starts at
        // userName.length() + 6. For userName "Li" and cUserName "Wang", the spans cover 0–2 and
        // 8–12. Both names must be non-null.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, list.get(position).userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), list.get(position).userName.length() + 6, list.get(position).userName.length() + 6 + list.get(position).cUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        return textView;
    }

}
