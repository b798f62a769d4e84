/*
 * Lists the users who praised one community post, whose id arrives as the "id" intent extra.
 * onCreate requests page 1 once; processData appends the "zambia" entries and resets the adapter.
 * Tapping a row opens DetailInfoFocusActivity for that user.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.trainer.adapter.PraiseListAdapter;
import telnoza.com.cn.trainer.bean.PraiseListBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 点赞列表
 */
public class PraiseListActivity extends Activity{
	/**
	 * Starts at 1 and is not changed anywhere in this class, so only the first page is requested.
	 */
	private int pageNo = 1;
	private String id;
	private List<PraiseListBean.PraiseList> praiseLists = new ArrayList<PraiseListBean.PraiseList>();
	private PraiseListBean praiseListBean;

	@ViewInject(R.id.rl_praise_list)
	private PullToRefreshListView rl_praise_list;
	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;
	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_praise_list);
		ViewUtils.inject(this);

		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("点赞的人");
		id = getIntent().getStringExtra("id");
		getData();

		rl_praise_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// PullToRefreshListView puts its refresh header at position 0, so row position 1
				// maps to list index 0.
				Intent intent = new Intent(getApplicationContext(), DetailInfoFocusActivity.class);
				intent.putExtra("cuserId", praiseLists.get(position - 1).userId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("pageNo",""+pageNo);
		params.addBodyParameter("communityId", id);

		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.COMMUNITY_PRAISE_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("社区详情点赞列表请求成功:" + responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request is only logged; the list stays empty and the user sees no
				// message.
				LogUtils.e("社区详情点赞列表请求失败:"+s);
			}
		});
	}

	/**
	 * 解析数据
	 */
	private void processData(String result){
		praiseListBean = GsonUtil.jsonToBean(result, PraiseListBean.class);

		// Only errorCode "1200" fills the list; other codes and empty results leave it as it is.
		if(praiseListBean.errorCode.equals("1200")){
			if(praiseListBean.zambia.size()>0){
				// Rows are appended without clearing, so a second successful response would add
				// its entries after the existing ones.
				praiseLists.addAll(praiseListBean.zambia);
				PraiseListAdapter praiseListAdapter = new PraiseListAdapter(getApplicationContext(),praiseLists);
				rl_praise_list.setAdapter(praiseListAdapter);
			}
		}
	}

	@OnClick({R.id.iv_inc_title_back})
	private void onClick(View view){
		switch (view.getId()){
			case R.id.iv_inc_title_back:
				finish();
				break;
		}
	}
}
