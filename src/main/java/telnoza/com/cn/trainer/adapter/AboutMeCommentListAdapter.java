/*
 * Adapter for the nested reply list inside a "related to me" row: each CommInfo shows its
 * recipient name and text. Whether the sender label or the reply button is shown depends on
 * whether the comment was written by the logged-in user. That user id is read from preferences
 * once, when the adapter is built, so a change of login needs a new adapter.
 */
package telnoza.com.cn.trainer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.AboutMeBean;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;

public class AboutMeCommentListAdapter extends MyBaseAdapter {
	/**
	 * Replaced by the constructor's list; getView reads items from it by position.
	 */
	private List<AboutMeBean.CommInfo> list= new ArrayList<AboutMeBean.CommInfo>();
	private String userId;
	public AboutMeCommentListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		// Read once; it is null when no userId is stored, and then no comment counts as the user's
		// own.
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates item_comment only when no recycled view is given and keeps its views in the tag
		// for later binds.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_comment, null);
			viewHolder.tv_item_comment_fromname = (TextView) convertView
					.findViewById(R.id.tv_item_comment_fromname);
			viewHolder.tv_item_comment_replytext = (TextView) convertView
					.findViewById(R.id.tv_item_comment_replytext);
			viewHolder.tv_item_comment_toname = (TextView) convertView
					.findViewById(R.id.tv_item_comment_toname);
			viewHolder.tv_item_comment_content = (TextView) convertView
					.findViewById(R.id.tv_item_comment_content);
			viewHolder.tv_item_comment_reply = (TextView) convertView
					.findViewById(R.id.tv_item_comment_reply);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A colon is appended, so a name "A" shows as "A:".
		viewHolder.tv_item_comment_toname.setText(list.get(position).cUserName+":");
		viewHolder.tv_item_comment_content.setText(list.get(position).content);
		// The item's userId must be non-null because equals is called on it. The user's own
		// comments show the sender label and reply text and hide the reply button; all others show
		// the reverse.
		if(list.get(position).userId.equals(userId)){
			viewHolder.tv_item_comment_fromname.setVisibility(View.VISIBLE);
			viewHolder.tv_item_comment_replytext.setVisibility(View.VISIBLE);
			viewHolder.tv_item_comment_reply.setVisibility(View.GONE);
		}else{
			viewHolder.tv_item_comment_fromname.setVisibility(View.GONE);
			viewHolder.tv_item_comment_replytext.setVisibility(View.GONE);
			viewHolder.tv_item_comment_reply.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	public class ViewHolder {
		public TextView tv_item_comment_fromname;
		public TextView tv_item_comment_replytext;
		public TextView tv_item_comment_toname;
		public TextView tv_item_comment_content;
		public TextView tv_item_comment_reply;
	}
}
