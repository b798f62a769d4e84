/*
 * Lists the device's images grouped by the folder each file sits in, and opens one folder's images
 * in ShowImageActivity. Whatever that screen returns with result code 1 is passed back to the
 * caller. onCreate queries the media store for file paths, newest modified first, and buckets them
 * into the insertion-ordered groups map. It then builds one label per folder, and a click listener
 * that finds the folder by its list position.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the device's images grouped by folder. A folder opens ShowImageActivity with its images
 * ("data"); the paths checked there ("imgsPath", result 1) are handed back to the caller.
 */
public class LoadImgActivity extends Activity {

	@ViewInject(R.id.iv_inc_title_back)
	private ImageView iv_inc_title_back;

	@ViewInject(R.id.tv_inc_title_main)
	private TextView tv_inc_title_main;

	@ViewInject(R.id.lv_load_img)
	private ListView lv_load_img;

	// 文件夹 -> 其中的图片, newest first
	private Map<String, ArrayList<String>> groups = new LinkedHashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load_img);
		ViewUtils.inject(this);
		iv_inc_title_back.setVisibility(View.VISIBLE);
		tv_inc_title_main.setText("相册");

		// Only the DATA column (the file path) is read; sorting by date modified, descending,
		// makes each folder's list newest first and orders the folders by their newest image.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				// The parent directory is the grouping key, e.g. /sdcard/DCIM/Camera/a.jpg falls
				// under /sdcard/DCIM/Camera.
				String folder = new File(path).getParent();
				if (!groups.containsKey(folder)) {
					groups.put(folder, new ArrayList<String>());
				}
				groups.get(folder).add(path);
			}
			cursor.close();
		}
		// A snapshot of the keys in map order: list row i maps to folders.get(i) and shows
		// names.get(i).
		final List<String> folders = new ArrayList<>(groups.keySet());
		List<String> names = new ArrayList<>();
		for (String folder : folders) {
			// A label such as "Camera(12)": the folder's last path segment and its image count.
			names.add(new File(folder).getName() + "(" + groups.get(folder).size() + ")");
		}
		lv_load_img.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		lv_load_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
				intent.putStringArrayListExtra("data", groups.get(folders.get(position)));
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(intent, 0);
			}
		});
	}

	@OnClick({ R.id.iv_inc_title_back })
	private void onClick(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选了图片: 交给调用者
		if (resultCode == 1) {
			setResult(1, data);
			finish();
		}
	}
}
