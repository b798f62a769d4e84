package telnoza.com.cn.peixunjia.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a row of a SwipeMenuListView shows when swiped: its items, left to right.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
