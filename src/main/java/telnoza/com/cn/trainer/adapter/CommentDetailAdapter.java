/*
 * Shows each community comment as a row with avatar, name, time, text and a nested list of its
 * replies, and lets the user reply to that comment from a dialog. getView reuses a cached
 * ViewHolder for each row and gives the row's child replies to a CommentDetailItemAdapter for the
 * inner MyListView. It also makes the comment icon open a bottom-aligned input dialog. Confirming
 * posts the reply to Urls.COMMUNITY_COMMENT. When the server returns errorCode "1200", the reply
 * is appended to that row's child list and the adapter rebinds, so the new reply appears without
 * reloading.
 */
package telnoza.com.cn.trainer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import telnoza.com.cn.trainer.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.trainer.bean.CommentDetailBean;
import telnoza.com.cn.trainer.bean.ErrorCodeBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.MyListView;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 社区的评论列表
 */
public class CommentDetailAdapter extends MyBaseAdapter {
	private CommentDetailItemAdapter commentDetailItemAdapter;
	/**
	 * The constructor replaces this empty list with the caller's own list object, so replies
	 * appended in onSuccess also change the caller's data.
	 */
	private List<CommentDetailBean.CommentDetailInfo> list=new ArrayList<CommentDetailBean.CommentDetailInfo>();
	/**
	 * Rebuilt on every bind that has replies, so each inner adapter gets its own copy; the field
	 * only keeps the copy built most recently.
	 */
	private List<CommentDetailBean.CommentChildInfo> commentChildInfos=new ArrayList<CommentDetailBean.CommentChildInfo>();

	/**
	 * The raw List must hold CommentDetailInfo items, because getView reads them through the typed
	 * field.
	 */
	public CommentDetailAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout once and stores its views in the holder through setTag; a
		// recycled row reads the holder back instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_comment_detail_list, null);
			holder.iv_item_commdetail_header = (ImageView) convertView
					.findViewById(R.id.iv_item_commdetail_header);
			holder.tv_item_commdetail_name = (TextView) convertView
					.findViewById(R.id.tv_item_commdetail_name);
			holder.iv_item_commdetail_comment = (ImageView) convertView
					.findViewById(R.id.iv_item_commdetail_comment);
			holder.tv_item_commdetail_time = (TextView) convertView
					.findViewById(R.id.tv_item_commdetail_time);
			holder.tv_item_commdetail_content = (TextView) convertView
					.findViewById(R.id.tv_item_commdetail_content);
			holder.lv_item_commdetail_comment = (MyListView) convertView
					.findViewById(R.id.lv_item_commdetail_comment);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder is copied to a final local so the anonymous Runnable below can use it.
		final ViewHolder finalholder=holder;
		//设置头像
		new Thread(new Runnable() {
			@Override
			public void run() {
				Utils.setRoundBackImgFromUrl(context,
						list.get(position).icon,
						finalholder.iv_item_commdetail_header,list.get(position).userId);
			}
		}).start();
		holder.tv_item_commdetail_name.setText(list.get(position).userName);
		holder.tv_item_commdetail_time.setText(list.get(position).createTimeStr);
		holder.tv_item_commdetail_content.setText(list.get(position).content);
		// The child list must be non-null. Rows are recycled, so the nested list is hidden
		// explicitly when there are no replies; otherwise a reused row could keep the visibility
		// it had for an earlier position.
		if(list.get(position).child.size()>0){
			holder.lv_item_commdetail_comment.setVisibility(View.VISIBLE);
			// The inner adapter gets a copy rather than the row's list. A reply added in onSuccess
			// therefore appears only after notifyDataSetChanged triggers a rebind that builds a
			// fresh copy.
			commentChildInfos=new ArrayList<CommentDetailBean.CommentChildInfo>();
			commentChildInfos.addAll(list.get(position).child);
			commentDetailItemAdapter=new CommentDetailItemAdapter(context, commentChildInfos);
			holder.lv_item_commdetail_comment.setAdapter(commentDetailItemAdapter);
		}else{
			holder.lv_item_commdetail_comment.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so a recycled row always replies to its current
		// position.
		holder.iv_item_commdetail_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = View.inflate(context,
						R.layout.edittext_comment, null);
				final EditText editText = (EditText) view
						.findViewById(R.id.et_comment);
				//准备评论
				AlertDialog alertDialog=new AlertDialog.Builder(context)
						.setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Falls back to null when no userId is stored, and is sent as it
								// is.
								String userId = SharedPreferencesUtil.getStringData(
										context, "userId", null);
								HttpUtils httpUtils=new HttpUtils();
								RequestParams params=new RequestParams();
								// The text is trimmed and sent even when it is empty.
								params.addBodyParameter("content",editText.getText().toString().trim());
								params.addBodyParameter("userId",userId);
								// The comment being answered supplies the context: its
								// communityId, its author as cuserId and its own id as the parent
								// pId.
								params.addBodyParameter("communityId", list.get(position).communityId);
								params.addBodyParameter("cuserId", list.get(position).userId);
								params.addBodyParameter("pId", list.get(position).id);
								httpUtils.send(HttpRequest.HttpMethod.POST,
										Urls.COMMUNITY_COMMENT, params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										LogUtils.e("社区评论请求成功:"+responseInfo.result);
										ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
										// Only code "1200" counts as success; any other code
										// leaves the list unchanged and shows nothing.
										if(errorCodeBean.errorCode.equals("1200")){
											Toast.makeText(context,"评论发表成功",Toast.LENGTH_SHORT).show();
											// The local reply copies the fields
											// CommentDetailItemAdapter draws: the current user's
											// stored name, or "" if none, as replier, and the row
											// author as the person replied to.
											CommentDetailBean.CommentChildInfo commentChildInfo=new CommentDetailBean().new CommentChildInfo();
											commentChildInfo.userName= SharedPreferencesUtil.getStringData(context,"userName","");
											commentChildInfo.cUserName=list.get(position).userName;
											commentChildInfo.content=editText.getText().toString().trim();
											list.get(position).child.add(commentChildInfo);
											// 重新绑定列表，使新回复显示在对应条目中
											CommentDetailAdapter.this.notifyDataSetChanged();

										}
									}

									@Override
									public void onFailure(HttpException e, String s) {
										// A failed request is only logged; the user gets no
										// message and the list stays as it was.
										LogUtils.e("社区评论请求失败:"+s);
									}
								});
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.create();
						// Gravity is set before show() so the dialog opens pinned to the bottom of
						// the screen.
						alertDialog.getWindow().setGravity(Gravity.BOTTOM);
				alertDialog.show();
				// The 20 ms delay lets the dialog appear before the soft keyboard is requested, so
				// the keyboard opens together with the input field.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.showSoftInput(context);
					}
				},20);
			}
		});
		return convertView;
	}

	/**
	 * viewholder
	 */
	private class ViewHolder {
		private ImageView iv_item_commdetail_header;
		private TextView tv_item_commdetail_name;
		private ImageView iv_item_commdetail_comment;
		private TextView tv_item_commdetail_time;
		private TextView tv_item_commdetail_content;
		private MyListView lv_item_commdetail_comment;
	}
}
