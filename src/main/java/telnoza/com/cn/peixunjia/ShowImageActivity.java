/*
 * Shows a grid of the image paths passed in the "data" extra and lets the user pick some of them.
 * The back arrow, the "确定" button and the system back key all go through onBackPressed. That
 * method joins the selected paths into one string and returns it to the caller as the activity
 * result.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import telnoza.com.cn.peixunjia.adapter.ChildAdapter;

/**
 * 显示所有的本地图片
 * 
 */
public class ShowImageActivity extends Activity {

	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;// 返回

	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;// 标题

	@ViewInject(R.id.tv_inc_title_right)
	private TextView tv_inc_title_right;// 确定

	private GridView mGridView;
	private List<String> list;
	private ChildAdapter adapter;
	private String imgsPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);
		ViewUtils.inject(this);
		tv_inc_title_right.setVisibility(View.VISIBLE);
		tv_inc_title_right.setText("确定");
		tv_inc_title_main.setText("选择图片");
		mGridView = (GridView) findViewById(R.id.child_grid);
		// Entries in this list are addressed by the adapter's selected positions, so it must be
		// the same list that is handed to ChildAdapter.
		list = getIntent().getStringArrayListExtra("data");
		iv_inc_title_back.setVisibility(View.VISIBLE);
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	@OnClick({ R.id.iv_inc_title_back, R.id.tv_inc_title_right })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_inc_title_back:
			// 返回
			onBackPressed();
			break;

		// Confirm has no separate path: it returns the selection exactly as pressing back would.
		case R.id.tv_inc_title_right:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 如果选择图片数目大于0,则返回结果1
		// 如果选择图片数目小于等于0,则返回结果0
		int count = adapter.getSelectItems().size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				// Each selected path is followed by a comma, so the result keeps a trailing comma.
				// Example: list ["a","b","c"] with positions 0 and 2 selected gives "a,c,".
				imgsPath = imgsPath + list.get(adapter.getSelectItems().get(i)) + ",";
			}
			LogUtils.i(imgsPath + "imgsPath------------------");
			Intent intent = new Intent();
			intent.putExtra("imgsPath", imgsPath);
			// Result code 1 carries "imgsPath"; result code 0 below carries no data, so callers
			// should check the code before reading the extra.
			setResult(1, intent);
		} else {
			setResult(0);
		}
		super.onBackPressed();
	}
}
