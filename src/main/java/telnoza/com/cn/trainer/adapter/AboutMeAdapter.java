/*
 * List adapter for the "related to me" feed: each AboutMeInfo row is drawn in one of three layouts
 * chosen by its type string, and every row has a reply button that posts a comment to the server.
 * getView inflates item_about_me only when no recycled view is given and caches its children in a
 * ViewHolder. Because views are recycled, each type branch sets the visibility of all four
 * optional sections. Likes show a row of avatars through PraiseImgAdapter, replies under a comment
 * appear in a nested list through AboutMeCommentListAdapter, and releaseComment sends the POST and
 * tells the user only about a success code.
 */
package telnoza.com.cn.trainer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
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

import telnoza.com.cn.trainer.PraiseListActivity;
import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.AboutMeBean;
import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.util.Urls;
import telnoza.com.cn.peixunjia.adapter.PraiseImgAdapter;

/**
 * 与我相关Adapter
 * */
public class AboutMeAdapter extends MyBaseAdapter {
	/**
	 * Replaced in the constructor by the list handed to the base class; positions in getView index
	 * into it.
	 */
	private List<AboutMeBean.AboutMeInfo> list = new ArrayList<AboutMeBean.AboutMeInfo>();
	/**
	 * Holds the reply list of the most recently bound type "2" row and is replaced each time such
	 * a row is drawn.
	 */
	private List<AboutMeBean.CommInfo> commInfos = new ArrayList<AboutMeBean.CommInfo>();

	/**
	 * The raw List is expected to hold AboutMeInfo items; any other element type fails with
	 * ClassCastException when a row is read.
	 */
	public AboutMeAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and stored as the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_about_me, null);

			viewHolder.tv_item_about_me_name = (TextView) convertView
					.findViewById(R.id.tv_item_about_me_name);
			viewHolder.tv_item_about_me_comment = (TextView) convertView
					.findViewById(R.id.tv_item_about_me_comment);
			viewHolder.tv_item_about_me_reply = (TextView) convertView
					.findViewById(R.id.tv_item_about_me_reply);
			viewHolder.tv_item_about_me_time = (TextView) convertView
					.findViewById(R.id.tv_item_about_me_time);
			viewHolder.iv_item_about_me_header = (ImageView) convertView
					.findViewById(R.id.iv_item_about_me_header);
			viewHolder.tv_item_about_me_content = (TextView) convertView
					.findViewById(R.id.tv_item_about_me_content);
			viewHolder.lv_item_about_me_comment = (ListView) convertView
					.findViewById(R.id.lv_item_about_me_comment);
			viewHolder.ll_item_about_from = (LinearLayout) convertView
					.findViewById(R.id.ll_item_about_from);
			viewHolder.tv_item_aboutme_fromname = (TextView) convertView
					.findViewById(R.id.tv_item_aboutme_fromname);
			viewHolder.tv_item_aboutme_fromcontent = (TextView) convertView
					.findViewById(R.id.tv_item_aboutme_fromcontent);
			viewHolder.ll_item_about_gv = (LinearLayout) convertView
					.findViewById(R.id.ll_item_about_gv);
			viewHolder.gv_item_about_me = (GridView) convertView
					.findViewById(R.id.gv_item_about_me);
			viewHolder.iv_item_about_me_praiselist = (ImageView) convertView
			.findViewById(R.id.iv_item_about_me_praiselist);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every bind so that it captures the current position, not
		// the one the recycled view first showed.
		viewHolder.tv_item_about_me_reply
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View view = View.inflate(context, R.layout.edittext_comment,
								null);
						final EditText editText = (EditText) view
								.findViewById(R.id.et_comment);
						AlertDialog alertDialog = new AlertDialog.Builder(context)
								.setView(view)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Sends the trimmed text with the row's communityId
												// and cuserId, and an empty string as pId.
												releaseComment(editText.getText()
														.toString().trim(),
														list.get(position).communityId,
														list.get(position).cuserId,"");
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						// Anchors the input dialog to the bottom of the screen.
						alertDialog.getWindow().setGravity(Gravity.BOTTOM);
						alertDialog.show();
						// Waits 20 ms after show so the dialog window exists before the soft
						// keyboard is requested.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Utils.showSoftInput(AboutMeAdapter.this.context);
							}
						}, 20);
					}
				});
		// Switching on a String throws NullPointerException when type is null; only the values
		// "0", "1" and "2" are handled.
		String type = list.get(position).type;
		switch (type) {
		case "0"://type=0，赞了你的评论
			viewHolder.ll_item_about_gv.setVisibility(View.VISIBLE);
			viewHolder.tv_item_about_me_time.setVisibility(View.GONE);
			viewHolder.ll_item_about_from.setVisibility(View.GONE);
			viewHolder.lv_item_about_me_comment.setVisibility(View.GONE);

			viewHolder.tv_item_about_me_name.setText(list.get(position).FromNickName);
			viewHolder.tv_item_about_me_comment.setText("赞了你的评论");
			viewHolder.tv_item_about_me_content.setText(list.get(position).newContent);//评论内容
			// zamList must be non-null; each like becomes an "icon,userId" string for
			// PraiseImgAdapter.
			if(list.get(position).zamList.size()>0){
				List<AboutMeBean.PraiseInfo> praiseInfos = new ArrayList<AboutMeBean.PraiseInfo>();
				praiseInfos.addAll(list.get(position).zamList);
				List<String> imgs = new ArrayList<String>();
				for(AboutMeBean.PraiseInfo praiseInfo:praiseInfos){
					imgs.add(praiseInfo.icon+","+praiseInfo.userId);
				}
				// One column per liker and 110 px per column, so three likers give three columns
				// in a grid 330 px wide, which keeps all avatars on one line.
				viewHolder.gv_item_about_me.setNumColumns(imgs.size());
				ViewGroup.LayoutParams layoutParams = viewHolder.gv_item_about_me.getLayoutParams();
				layoutParams.width = imgs.size()*110;
				viewHolder.gv_item_about_me.setLayoutParams(layoutParams);
				viewHolder.gv_item_about_me.setAdapter(new PraiseImgAdapter(context,imgs));
			}
			viewHolder.iv_item_about_me_praiselist.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PraiseListActivity.class);
					intent.putExtra("id", list.get(position).communityId);
					// NEW_TASK is required when startActivity is called from a context that is not
					// an Activity, such as an application context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			break;
		case "1"://type=1，评论了你的发布
			viewHolder.ll_item_about_gv.setVisibility(View.GONE);
			viewHolder.tv_item_about_me_time.setVisibility(View.GONE);
			viewHolder.ll_item_about_from.setVisibility(View.VISIBLE);
			viewHolder.lv_item_about_me_comment.setVisibility(View.GONE);

			viewHolder.tv_item_about_me_name.setText(list.get(position).FromNickName);
			viewHolder.tv_item_about_me_comment.setText("评论了你的发布");
			viewHolder.tv_item_about_me_content.setText(list.get(position).newContent);//评论内容
			viewHolder.tv_item_aboutme_fromname.setText(list.get(position).FromNickName);
			viewHolder.tv_item_aboutme_fromcontent.setText(list.get(position).content);
			break;
		case "2"://type=2，与我相关评论
			viewHolder.ll_item_about_gv.setVisibility(View.GONE);
			viewHolder.ll_item_about_from.setVisibility(View.GONE);
			viewHolder.lv_item_about_me_comment.setVisibility(View.GONE);
			viewHolder.tv_item_about_me_time.setVisibility(View.VISIBLE);

			viewHolder.tv_item_about_me_name.setText(list.get(position).FromNickName);
			viewHolder.tv_item_about_me_comment.setText(list.get(position).content);
			viewHolder.tv_item_about_me_time.setText(list.get(position).createTimeName);
			viewHolder.tv_item_about_me_content.setText(list.get(position).newContent);//评论内容
			
			// The nested reply list is shown only when commList has entries, and its adapter gets
			// a copy of that list.
			if(list.get(position).commList.size()>0){
				viewHolder.lv_item_about_me_comment.setVisibility(View.VISIBLE);
				commInfos = new ArrayList<AboutMeBean.CommInfo>(list.get(position).commList);
				viewHolder.lv_item_about_me_comment.setAdapter(new AboutMeCommentListAdapter(context, commInfos));
			}
			break;
		}
		return convertView;
	}

	/**
	 * 发表与我相关评论
	 * */
	private void releaseComment(String content, String id, String cId,String pId) {
		// Falls back to null when no "userId" preference is stored; the value is still sent as the
		// userId field.
		String userId = SharedPreferencesUtil.getStringData(context, "userId",
				null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content",content);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("communityId",id);
		params.addBodyParameter("cuserId",cId);
		params.addBodyParameter("pId", pId);
		
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Urls.COMMUNITY_COMMENT,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("与我相关评论请求成功:"+responseInfo.result);
						// The body is parsed as ErrorCodeBean; only errorCode "1200" produces a
						// toast, and any other code is silent.
						ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
						if(errorCodeBean.errorCode.equals("1200")){
							Toast.makeText(context, "与我相关评论发表成功",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures are only logged; the user sees no message.
						LogUtils.e("与我相关评论请求失败:"+msg);
					}
				});
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {

		public ImageView iv_item_about_me_header;
		public TextView tv_item_about_me_content;
		public TextView tv_item_about_me_name;
		public TextView tv_item_about_me_comment;
		public TextView tv_item_about_me_reply;
		public TextView tv_item_about_me_time;
		public ListView lv_item_about_me_comment;
		public LinearLayout ll_item_about_from;
		public TextView tv_item_aboutme_fromname;
		public TextView tv_item_aboutme_fromcontent;
		public LinearLayout ll_item_about_gv;
		public GridView gv_item_about_me;
		public ImageView iv_item_about_me_praiselist;

	}
}
