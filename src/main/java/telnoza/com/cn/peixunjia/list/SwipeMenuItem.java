package telnoza.com.cn.peixunjia.list;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a row's SwipeMenu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {
	private final Context context;
	Drawable background;
	int width;
	Drawable icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}
}
