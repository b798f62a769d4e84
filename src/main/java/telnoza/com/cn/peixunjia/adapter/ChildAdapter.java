/*
 * Fills a grid with one folder's image paths, each cell an image with a check box, and records the
 * checked positions in a sorted set. getView rebinds a recycled cell's check box to its new
 * position without firing the old listener. A tap on the image toggles the box. getSelectItems
 * returns the checked positions in ascending order.
 */
package telnoza.com.cn.peixunjia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.base.MyBaseAdapter;

/**
 * 选择图片: one folder's images in a grid, each with a check; tapping the image turns its check.
 */
public class ChildAdapter extends MyBaseAdapter<String> {
	private BitmapUtils bitmapUtils;
	// 选中的位置
	private Set<Integer> selected = new TreeSet<>();

	public ChildAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_child_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		// The old listener still holds a recycled cell's earlier position; it is removed before
		// setChecked so that position is not added or removed by mistake.
		check.setOnCheckedChangeListener(null);
		check.setChecked(selected.contains(position));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selected.add(position);
				} else {
					selected.remove(position);
				}
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fires the listener set above, so a tap on the image updates selected too.
				check.toggle();
			}
		});
		bitmapUtils.display(image, list.get(position));
		return convertView;
	}

	/**
	 * 选中图片的位置, in the grid's order
	 */
	public List<Integer> getSelectItems() {
		// A copy, e.g. [0, 4, 7]; changing the returned list leaves the selection as it is.
		return new ArrayList<>(selected);
	}
}
