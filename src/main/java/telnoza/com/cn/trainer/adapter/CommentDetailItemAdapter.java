/*
 * Draws each reply as a single TextView reading userName, then "  回复  ", then cUserName, " : " and
 * the content. Both names are colored blackblue with spans whose offsets come from the string
 * lengths.
 */
package telnoza.com.cn.trainer.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.CommentDetailBean;

/**
 *评论详情回复评论列表
 */
public class CommentDetailItemAdapter extends MyBaseAdapter {
	private List<CommentDetailBean.CommentChildInfo> list=new ArrayList<CommentDetailBean.CommentChildInfo>();

	public CommentDetailItemAdapter(Context context, List list){
		super(context,list);
		this.list=list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// No layout is inflated; a plain TextView is built in code, and a recycled view is cast
		// back to TextView and reused.
		if(convertView==null){
			textView=new TextView(context);
			textView.setTextSize(15);
			textView.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			textView= (TextView) convertView;
		}
		String reply="  回复  ";
		String divet=" : ";
		String text=list.get(position).userName+reply+list.get(position).cUserName+divet+list.get(position).content;
		SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(text);
		ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue));
		// userName and cUserName must be non-null because their length() is called. Example:
		// userName "Ann" (3) colors 0..3; reply is 6 chars, so start is 9 and cUserName "Bo"
		// colors 9..11.
		spannableStringBuilder.setSpan(foregroundColorSpan,0,list.get(position).userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		foregroundColorSpan=new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue));
		int start = list.get(position).userName.length() + reply.length();
		spannableStringBuilder.setSpan(foregroundColorSpan, start, start +list.get(position).cUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannableStringBuilder);
		return textView;
	}
}
