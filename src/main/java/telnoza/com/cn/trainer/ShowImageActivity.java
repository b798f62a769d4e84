/*
 * Image picker that shows the paths passed in the "data" extra in a grid through ChildAdapter and,
 * on leaving, returns the chosen paths to the caller. Both title buttons and the system back key
 * end in onBackPressed, which builds the result before finishing, so the result is set the same
 * way whichever exit is used.
 */
package telnoza.com.cn.trainer;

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

public class ShowImageActivity extends Activity {
	@ViewInject(R.id.tv_inc_title_right)
	private TextView tv_inc_title_right;
	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;
	private GridView mGridView;
	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;
	/**
	 * Paths supplied by the caller; the adapter's selected positions index into this list.
	 */
	private List<String> list;
	/**
	 * Accumulates the comma-separated result; it starts empty so the first chosen path leads the
	 * string.
	 */
	private String imgsPath = "";

	private ChildAdapter adapter;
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
		list = getIntent().getStringArrayListExtra("data");// 获取传过来的list
		iv_inc_title_back.setVisibility(View.VISIBLE);

		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	@OnClick({ R.id.iv_inc_title_back, R.id.tv_inc_title_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inc_title_back:
			onBackPressed();
			break;

		case R.id.tv_inc_title_right:
			onBackPressed();
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// getSelectItems yields positions in list, not paths, so each one is looked up below.
		int count = adapter.getSelectItems().size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {

				// Each chosen path is followed by a comma, so picking "a.jpg" and "b.jpg" gives
				// "a.jpg,b.jpg," with a trailing separator the caller has to tolerate.
				imgsPath += list.get(adapter.getSelectItems().get(i)) + ",";
			}
			LogUtils.i(imgsPath + "imgsPath------------------");
			Intent intent = new Intent();
			intent.putExtra("imgsPath", imgsPath);
			// Result code 1 carries "imgsPath"; code 0 with no data means nothing was picked.
			setResult(1, intent);
		} else {
			setResult(0);
		}
		// Called last so the result is already set when the activity finishes.
		super.onBackPressed();
	}
}
