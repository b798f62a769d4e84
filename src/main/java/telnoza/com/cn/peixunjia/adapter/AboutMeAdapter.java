/*
 * Binds each "related to me" feed entry to a recycled row, choosing the layout by the entry's
 * type: "0" is a like with a row of liker avatars, "1" is a comment on the user's post with the
 * quoted text, and "2" is a reply with an optional nested reply list. Every row gets a reply
 * button that opens a bottom dialog and posts the typed text through releaseComment. Nested
 * replies are shown by AboutMeCommentListAdapter, and liker avatars by PraiseImgAdapter.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import telnoza.com.cn.peixunjia.PraiseListActivity;
import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.bean.AboutMeBean;
import telnoza.com.cn.peixunjia.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;

public class AboutMeAdapter extends MyBaseAdapter {

	/**
	 * Typed view of the same list handed to the base adapter, so getView can read entry fields
	 * without casting.
	 */
	private List<AboutMeBean.AboutMeInfo> list = new ArrayList<AboutMeBean.AboutMeInfo>();
	/**
	 * Scratch list rebuilt for each type "2" row that has replies; each row's nested adapter gets
	 * its own fresh copy.
	 */
	private List<AboutMeBean.CommInfo> commInfos = new ArrayList<AboutMeBean.CommInfo>();

	public AboutMeAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Standard holder pattern: views are looked up once per inflated row and reused from the
		// tag when Android recycles the row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_about_me, null);
			viewHolder.tv_item_about_me_name = (TextView) convertView.findViewById(R.id.tv_item_about_me_name);
			viewHolder.tv_item_about_me_comment = (TextView) convertView.findViewById(R.id.tv_item_about_me_comment);
			viewHolder.tv_item_about_me_reply = (TextView) convertView.findViewById(R.id.tv_item_about_me_reply);
			viewHolder.tv_item_about_me_time = (TextView) convertView.findViewById(R.id.tv_item_about_me_time);
			viewHolder.iv_item_about_me_header = (ImageView) convertView.findViewById(R.id.iv_item_about_me_header);
			viewHolder.tv_item_about_me_content = (TextView) convertView.findViewById(R.id.tv_item_about_me_content);
			// 评论列表
			viewHolder.lv_item_about_me_comment = (ListView) convertView.findViewById(R.id.lv_item_about_me_comment);
			// 引用部分
			viewHolder.ll_item_about_from = (LinearLayout) convertView.findViewById(R.id.ll_item_about_from);
			viewHolder.tv_item_aboutme_fromname = (TextView) convertView.findViewById(R.id.tv_item_aboutme_fromname);
			viewHolder.tv_item_aboutme_fromcontent = (TextView) convertView.findViewById(R.id.tv_item_aboutme_fromcontent);
			// 点赞列表
			viewHolder.ll_item_about_gv = (LinearLayout) convertView.findViewById(R.id.ll_item_about_gv);
			viewHolder.gv_item_about_me = (GridView) convertView.findViewById(R.id.gv_item_about_me);
			viewHolder.iv_item_about_me_praiselist = (ImageView) convertView.findViewById(R.id.iv_item_about_me_praiselist);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 网络请求数据(用户头像)
		Utils.setRoundBackImgFromUrl(context, list.get(position).icon, viewHolder.iv_item_about_me_header, list.get(position).userId);
		// 回复(点击弹窗)
		viewHolder.tv_item_about_me_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View editLayout = View.inflate(context, R.layout.edittext_comment, null);
				final EditText editText = (EditText) editLayout.findViewById(R.id.et_comment);
				AlertDialog alertDialog = new AlertDialog.Builder(context).setView(editLayout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 网络请求,发表评论
						releaseComment(editText.getText().toString().trim(), list.get(position).communityId, list.get(position).cuserId, "");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				// 对话框显示在底部
				alertDialog.getWindow().setGravity(Gravity.BOTTOM);
				alertDialog.show();
				// The keyboard is requested 20 ms after show() so that the dialog's window is
				// already up and the EditText can take focus.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.showSoftInput(context);
					}
				}, 20);
			}
		});

		// Each case sets the visibility of all four optional sections (likes grid, time, quote,
		// reply list), because a recycled row may still show the sections of a different type.
		switch (list.get(position).type) {
		case "0":// 点赞
			viewHolder.ll_item_about_gv.setVisibility(View.VISIBLE);
			viewHolder.tv_item_about_me_time.setVisibility(View.GONE);
			viewHolder.ll_item_about_from.setVisibility(View.GONE);
			viewHolder.lv_item_about_me_comment.setVisibility(View.GONE);
			viewHolder.tv_item_about_me_name.setText(list.get(position).FromNickName);
			String content = list.get(position).FromNickName + "  赞了你的评论";
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			// Only the first FromNickName.length() characters are colored, which marks just the
			// name. Example: "Tom  赞了你的评论" colors 0..3.
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, list.get(position).FromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_item_about_me_name.setText(ssb);
			viewHolder.tv_item_about_me_content.setText(list.get(position).newContent);
			// 设置点赞列表
			if (list.get(position).zamList.size() > 0) {
				List<AboutMeBean.PraiseInfo> praiseInfos = new ArrayList<AboutMeBean.PraiseInfo>();
				praiseInfos.addAll(list.get(position).zamList);
				List<String> imgs = new ArrayList<String>();
				for (AboutMeBean.PraiseInfo praiseInfo : praiseInfos) {
					// Each avatar is passed as "icon,userId" in one string, the form
					// PraiseImgAdapter is given here.
					imgs.add(praiseInfo.icon + "," + praiseInfo.userId);
				}
				// 列数等于数据条数
				viewHolder.gv_item_about_me.setNumColumns(imgs.size());
				// 重新设置gridview的宽度，使其填充内容(每条110)
				ViewGroup.LayoutParams layoutParams = viewHolder.gv_item_about_me.getLayoutParams();
				// The width is 110 px per avatar so the grid wraps its content. Example: 3 likers
				// give 330.
				layoutParams.width = imgs.size() * 110;
				viewHolder.gv_item_about_me.setLayoutParams(layoutParams);
				viewHolder.gv_item_about_me.setAdapter(new PraiseImgAdapter(context, imgs));
			}
			viewHolder.iv_item_about_me_praiselist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, PraiseListActivity.class);
					intent.putExtra("id", list.get(position).communityId);
					// NEW_TASK is set because the adapter's context may not be an Activity, and
					// starting an activity from such a context needs this flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			break;

		case "1":// 评论
			viewHolder.ll_item_about_gv.setVisibility(View.GONE);
			viewHolder.tv_item_about_me_time.setVisibility(View.GONE);
			viewHolder.ll_item_about_from.setVisibility(View.VISIBLE);
			viewHolder.lv_item_about_me_comment.setVisibility(View.GONE);
			String content1 = list.get(position).FromNickName + "  评论了你的发布";
			SpannableStringBuilder ssb1 = new SpannableStringBuilder(content1);
			// The same name-length span colors the nickname at the head of the header line.
			ssb1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, list.get(position).FromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_item_about_me_name.setText(ssb1);
			viewHolder.tv_item_about_me_content.setText(list.get(position).newContent);
			// 设置评论的名字字体颜色
			String content2 = list.get(position).FromNickName + " : " + list.get(position).content;
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(content2);
			ssb2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, list.get(position).FromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_item_aboutme_fromname.setText(ssb2);
			break;

		case "2":
			viewHolder.ll_item_about_gv.setVisibility(View.GONE);
			viewHolder.ll_item_about_from.setVisibility(View.GONE);
			viewHolder.lv_item_about_me_comment.setVisibility(View.GONE);
			viewHolder.tv_item_about_me_time.setVisibility(View.VISIBLE);
			// 设置名字的字体颜色
			String content3 = list.get(position).FromNickName + ":  " + list.get(position).content;
			SpannableStringBuilder ssb3 = new SpannableStringBuilder(content3);
			ssb3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackblue)), 0, list.get(position).FromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.tv_item_about_me_name.setText(ssb3);
			viewHolder.tv_item_about_me_time.setText(list.get(position).createTimeName);
			viewHolder.tv_item_about_me_content.setText(list.get(position).newContent);
			// 设置子评论的列表
			if (list.get(position).commList.size() > 0) {
				viewHolder.lv_item_about_me_comment.setVisibility(View.VISIBLE);
				// 评论列表数据传递(适配器)
				commInfos = new ArrayList<AboutMeBean.CommInfo>();
				commInfos.addAll(list.get(position).commList);
				// A new adapter is created on every bind, so a recycled row never shows replies
				// left over from another entry.
				viewHolder.lv_item_about_me_comment.setAdapter(new AboutMeCommentListAdapter(context, commInfos));
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 与我相关评论接口
	 * 
	 * @param content
	 * @param id
	 * @param cId
	 * @param pId
	 */
	private void releaseComment(final String content, String id, String cId, String pId) {
		// userId defaults to null when nobody is logged in, and is sent to the server as is.
		String userId = SharedPreferencesUtil.getStringData(context, "userId", null);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 评论内容
		params.addBodyParameter("content", content);
		// 用户唯一ID
		params.addBodyParameter("userId", userId);
		// 发布id
		params.addBodyParameter("communityId", id);
		// 被评论人id
		params.addBodyParameter("cuserId", cId);
		// 父评论id
		params.addBodyParameter("pId", pId);
		// Only a response whose errorCode is "1200" shows the success toast; other codes and
		// failures are only logged.
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_COMMENT, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("与我相关评论请求成功:" + responseInfo.result);
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				if (errorCodeBean.errorCode.equals("1200")) {
					Toast.makeText(context, "与我相关评论发表成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("与我相关评论请求失败:" + s);
			}
		});
	}

	/**
	 * Holds the looked-up child views of one row; it is stored as the row's tag and read back when
	 * the row is reused.
	 */
	public class ViewHolder {
		// 用户头像
		public ImageView iv_item_about_me_header;
		// 用户名
		public TextView tv_item_about_me_name;
		// 点赞点亮
		public TextView tv_item_about_me_comment;
		// 评论功能
		public TextView tv_item_about_me_reply;
		// 时间
		public TextView tv_item_about_me_time;
		// 主题
		public TextView tv_item_about_me_content;
		// 评论列表
		public ListView lv_item_about_me_comment;

		// 引用部分
		public LinearLayout ll_item_about_from;
		// 引用部分用户名
		public TextView tv_item_aboutme_fromname;
		// 引用部分评论
		public TextView tv_item_aboutme_fromcontent;

		// 点赞列表
		public LinearLayout ll_item_about_gv;
		// 点赞列表
		public GridView gv_item_about_me;
		// 点赞列表的查看更多
		public ImageView iv_item_about_me_praiselist;
	}
}
