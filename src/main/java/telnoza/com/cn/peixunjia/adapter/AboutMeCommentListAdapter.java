/*
 * Renders the nested replies under a reply entry as single styled TextViews, one per CommInfo. A
 * reply by the logged-in user, matched by the userId read once at construction, is shown as "我 回复
 * name :  text", and any other reply as "name :  text". In both forms the names are colored
 * blackblue.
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
import telnoza.com.cn.peixunjia.bean.AboutMeBean;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;

/**
 * 与我相关的评论部分
 * 
 */
public class AboutMeCommentListAdapter extends MyBaseAdapter {

	private List<AboutMeBean.CommInfo> list = new ArrayList<AboutMeBean.CommInfo>();
	private String userId;

	public AboutMeCommentListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		// Read once per adapter; if it is null, equals below is false and every reply takes the
		// plain branch.
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// The row is a bare TextView with no layout file, so a recycled view is cast back
			// directly.
			textView = new TextView(context);
			textView.setTextSize(15);
			textView.setTextColor(context.getResources().getColor(R.color.black));
		} else {
			textView = (TextView) convertView;
		}
		// The comparison calls equals on the entry's userId, so each entry is expected to carry a
		// non-null userId.
		if (list.get(position).userId.equals(userId)) {
			String content = "我 回复 " + list.get(position).cUserName + " :  " + list.get(position).content;
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			// 设置评论的名字字体颜色
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The prefix "我 回复 " is 5 characters long, so the recipient's name starts at index 5.
			// Example: cUserName "Li" colors 5..7, and the span at 0..1 colors "我".
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 5, list.get(position).cUserName.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ssb);
		} else {
			String content = list.get(position).cUserName + " :  " + list.get(position).content;
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			// 设置评论的名字字体颜色
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, list.get(position).cUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ssb);
		}
		return textView;
	}

	/**
	 * Not used by getView, which works on the TextView itself.
	 */
	public class ViewHolder {
		public TextView tv_item_comment_fromname;
		public TextView tv_item_comment_replytext;
		public TextView tv_item_comment_toname;
		public TextView tv_item_comment_content;
		public TextView tv_item_comment_reply;
	}
}
