/*
 * Shows the signed-in user's own posts in a pull-to-refresh list and opens a popup with four kinds
 * of new post. onCreate reads the user id, requests page 1 and wires the list's pull gestures,
 * which call getData when online or getCache when offline. Both paths feed processData, which
 * parses the JSON, stores the raw text under "MY_PUBLISH" as the offline copy and rebuilds the
 * adapter. The isUp flag, set by the most recent gesture, decides whether processData replaces the
 * list or appends to it.
 */
package telnoza.com.cn.trainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

import telnoza.com.cn.trainer.adapter.MyPublishAdapter;
import telnoza.com.cn.peixunjia.base.MyApplication;
import telnoza.com.cn.trainer.bean.MyPublishBean;
import telnoza.com.cn.peixunjia.util.GsonUtil;
import telnoza.com.cn.peixunjia.util.NetWorkUtil;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import telnoza.com.cn.peixunjia.util.Utils;
import telnoza.com.cn.peixunjia.view.PublishPopupWindow;
import telnoza.com.cn.peixunjia.util.Urls;

/**
 * 我的发布
 */
public class MyPublishActivity extends Activity{

	@ViewInject(R.id.rl_my_publish)
	private PullToRefreshListView rl_my_publish;
	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;
	@ViewInject(R.id.tv_inc_title_right)
	private TextView tv_inc_title_right;
	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;
	@ViewInject(R.id.iv_mypublish_header)
	private ImageView iv_mypublish_header;

	/**
	 * Read once from shared preferences in initData and sent with every request; it can be null if
	 * no "userId" was saved.
	 */
	private String userId;//用户id
	/**
	 * One-based page number sent as "currNo"; a pull down resets it to 1 and a pull up raises it
	 * before the request.
	 */
	private int currNo;//当前页
	private List<MyPublishBean.MyPublishInfo> myPublishInfos = new ArrayList<MyPublishBean.MyPublishInfo>();
	/**
	 * True after a pull up, so processData appends the page instead of clearing the list first.
	 */
	private boolean isUp = false;
	private Intent intent;
	private PublishPopupWindow publishPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_publish);
		MyApplication.getInstance().addActivity(this);
		// Injection must run before initData, which sets text and visibility on the injected
		// views.
		ViewUtils.inject(this);
		initData();
		getData();	
		rl_my_publish.setMode(PullToRefreshBase.Mode.BOTH);
		rl_my_publish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUp = false;//是否为上拉
				if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
					Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
					getCache();
				}else{
					currNo = 1;
					getData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUp = true;
				if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
					Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
					// processData keeps the old rows when isUp is true, so the list is cleared
					// here to stop the cached page from being appended twice.
					myPublishInfos.clear();
					getCache();
				}else{
					currNo++;
					getData();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData(){
		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_right.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("我的发布");
		tv_inc_title_right.setText("发布");

		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),"userId",null);
		currNo = 1;

		Utils.setRoundBackImg(Utils.tempFilePath(getApplicationContext())+"/userHeader.png",iv_mypublish_header);
	}

	@OnClick({R.id.iv_inc_title_back,R.id.tv_inc_title_right})
	private void onClick(View view){
		switch (view.getId()){
			case R.id.iv_inc_title_back:
				finish();
				break;
			case R.id.tv_inc_title_right:
			{
				publishPopupWindow = new PublishPopupWindow(getApplicationContext(), onClickListener);
				publishPopupWindow.showAsDropDown(findViewById(R.id.inc_mypublish));
			}
				break;
		}
	}

	/**
	 * 获取我的发布数据
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("currNo",currNo+"");

		// Runs asynchronously; both callbacks end the refresh animation, either here or through
		// processData.
		httpUtils.send(HttpRequest.HttpMethod.POST, Urls.MY_PUBLISH, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("我的发布请求成功:"+responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("我的发布请求失败:"+s);
				rl_my_publish.onRefreshComplete();
				// Rolls back the increment from a failed pull up, so page 2 raised to 3 returns to
				// 2 and the next pull retries page 3.
				if (isUp) {
					currNo--;
				}
			}
		});
	}

	/**
	 * 获取本地缓存的数据
	 */
	private void getCache(){
		rl_my_publish.onRefreshComplete();
		String result = SharedPreferencesUtil.getStringData(getApplicationContext(),"MY_PUBLISH",null);
		// A null or empty cache leaves the list unchanged after the spinner stops.
		if(!TextUtils.isEmpty(result)){
			processData(result);
		}
	}

	/**
	 * 解析数据
	 * @param result
     */
	public void processData(String result){
		rl_my_publish.onRefreshComplete();
		if(!isUp) {
			myPublishInfos.clear();
		}
		MyPublishBean myPublishBean = GsonUtil.jsonToBean(result, MyPublishBean.class);
		// The raw response is cached before errorCode is checked and replaces the previous copy,
		// so the offline copy holds only the most recent page.
		SharedPreferencesUtil.saveStringData(getApplicationContext(),"MY_PUBLISH",result);

		// "1200" is treated as success; any other code shows the server's msg text.
		if(myPublishBean.errorCode.equals("1200")){

			if(myPublishBean.data.size()>0){
				myPublishInfos.addAll(myPublishBean.data);
				// A new adapter over the whole accumulated list is set on every non-empty page.
				MyPublishAdapter myPublishAdapter = new MyPublishAdapter(MyPublishActivity.this, myPublishInfos);
				rl_my_publish.setAdapter(myPublishAdapter);
			}else{
				// An empty page only gets a message on a pull up; on a pull down the list just
				// stays cleared.
				if(isUp){
					Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			Toast.makeText(getApplicationContext(),myPublishBean.msg,Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * 发布弹出框监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){

				case R.id.rb_popup_publish_text://图文

				{
					intent = new Intent(getApplicationContext(), PublishTextActivity.class);
					startActivity(intent);
					publishPopupWindow.dismiss();
				}
				break;

				case R.id.rb_popup_publish_img://晒照片

				{
					// Shares PublishTextActivity with the picture-and-text option, with no extra
					// telling the two apart.
					intent = new Intent(getApplicationContext(), PublishTextActivity.class);
					startActivity(intent);
					publishPopupWindow.dismiss();
				}
				break;

				case R.id.rb_popup_publish_audio://说句话

				{
					intent = new Intent(getApplicationContext(), PublishAudioActivity.class);
					startActivity(intent);
					publishPopupWindow.dismiss();

				}
				break;

				case R.id.rb_popup_publish_video://教打招牌

				{
					intent = new Intent(getApplicationContext(),RecordVideoActivity.class);
					startActivity(intent);
					publishPopupWindow.dismiss();

				}
				break;

			}
		}
	};
}
