/*
 * Binds each community comment into an item_comment row. A comment with no cUserName shows as
 * "userName :" followed by the content. A reply shows userName, then the reply text, then
 * "cUserName :", and then the content. getView reuses a cached ViewHolder and sets visibility in
 * both cases.
 */
package telnoza.com.cn.trainer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.CommunityBean;

/**
 *社区详情评论列表适配器
 */
public class CommunityCommentAdapter extends MyBaseAdapter {
	/**
	 * The constructor replaces this empty list with the list it is given, whose items must be
	 * CommentInfo.
	 */
	private List<CommunityBean.CommentInfo> list=new ArrayList<CommunityBean.CommentInfo>();

	public CommunityCommentAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates item_comment once and caches its views in the holder; a recycled row
		// takes the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_comment, null);
			holder.tv_item_comment_fromname = (TextView) convertView
					.findViewById(R.id.tv_item_comment_fromname);
			holder.tv_item_comment_replytext = (TextView) convertView
					.findViewById(R.id.tv_item_comment_replytext);
			holder.tv_item_comment_toname = (TextView) convertView
					.findViewById(R.id.tv_item_comment_toname);
			holder.tv_item_comment_content = (TextView) convertView
					.findViewById(R.id.tv_item_comment_content);
			holder.tv_item_comment_reply = (TextView) convertView
					.findViewById(R.id.tv_item_comment_reply);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// isEmpty is true for both null and "", and either one makes the row a plain comment. The
		// colon always follows whichever name is shown last: "Ann :" alone, or "Ann", the reply
		// text, then "Bo :".
		if (TextUtils.isEmpty(list.get(position).cUserName)) {
			holder.tv_item_comment_fromname
					.setText(list.get(position).userName+" :");
			// Visibility is set in both branches because a recycled row may still show the reply
			// views from an earlier position.
			holder.tv_item_comment_replytext.setVisibility(View.GONE);
			holder.tv_item_comment_toname.setVisibility(View.GONE);
		} else {
			holder.tv_item_comment_fromname
					.setText(list.get(position).userName);
			holder.tv_item_comment_replytext.setVisibility(View.VISIBLE);
			holder.tv_item_comment_toname.setVisibility(View.VISIBLE);
			holder.tv_item_comment_toname
					.setText(list.get(position).cUserName+" :");
		}
		holder.tv_item_comment_content.setText(list.get(position).content);
		return convertView;
	}

	/**
	 * viewholder
	 */
	private class ViewHolder {
		private TextView tv_item_comment_fromname;
		private TextView tv_item_comment_replytext;
		private TextView tv_item_comment_toname;
		private TextView tv_item_comment_content;
		private TextView tv_item_comment_reply;
	}
}
