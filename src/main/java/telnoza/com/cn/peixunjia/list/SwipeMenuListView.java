/*
 * Extends ListView so that a row can be swiped left to show its buttons, the top pulled down to
 * refresh and the end pulled up to load more. setAdapter wraps the caller's adapter so each row
 * view sits inside a MenuRow. dispatchTouchEvent decides on the first clear move whether the touch
 * is a swipe, a pull or neither. It then cancels the list's own handling and drives the row's
 * scroll or the header's height itself. refreshing and loading block repeat requests until
 * stopRefresh or stopLoadMore clears them.
 */
package telnoza.com.cn.peixunjia.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows open a menu when swiped to the left: the SwipeMenuCreator fills each row's
 * SwipeMenu, and a tap on a menu item hands the row's position (in the adapter) and the item's
 * index to the OnMenuItemClickListener. A header (the list's first position) shows a pull down
 * from the top, released far enough to refresh; a pull up at the end, or a tap on the footer,
 * loads more; both go to the DTListViewListener until stopRefresh / stopLoadMore.
 */
public class SwipeMenuListView extends ListView {
	/** false closes the row's menu. */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	/**
	 * The state of the current touch: NONE until a move passes slop, then SWIPE or PULL until the
	 * finger lifts or the touch is canceled.
	 */
	private static final int NONE = 0, SWIPE = 1, PULL = 2;
	private final TextView header;
	private final TextView footer;
	private final int slop;
	/** How far the header is pulled (half the finger's way) before a release refreshes. */
	private final int pullHeight;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private DTListViewListener listener;
	private boolean pullRefresh, pullLoad, refreshing, loading;
	private int state;
	private float downX, downY;
	private MenuRow touchRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, e.g. 180 at density 3.
		pullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		setHeaderHeight(0);
		// The header is not selectable, and it takes list position 0, ahead of every adapter row.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(pullHeight);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	public void setXListViewListener(DTListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is added or removed only when the setting changes, so it is never added
		// twice.
		if (enable && !pullLoad) {
			addFooterView(footer, null, false);
		} else if (!enable && pullLoad) {
			removeFooterView(footer);
		}
		pullLoad = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Every row becomes a MenuRow, and observers pass through, so notifyDataSetChanged on the
		// caller's adapter still refreshes this list.
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MenuRow row = (MenuRow) convertView;
				View content = adapter.getView(position, row == null ? null : row.content, parent);
				// A new MenuRow, with a freshly created menu, is made only when nothing was
				// recycled or the caller's adapter returned a different view from the one inside.
				if (row == null || row.content != content) {
					SwipeMenu menu = new SwipeMenu();
					if (menuCreator != null) {
						menuCreator.create(menu);
					}
					row = new MenuRow(content, menu);
				}
				row.position = position;
				// A recycled row always comes back closed, with its position updated for menu
				// clicks.
				row.scroll(0);
				return row;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	/** Tells a swipe of a row and a pull of the list apart from taps and scrolls, which the list keeps. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			state = NONE;
			// pointToPosition gives a list position, and subtracting the first visible one gives
			// the child index; a touch on no row gives a negative index and a null child, and the
			// header and footer are not MenuRows, so touchRow is null.
			View touched = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = touched instanceof MenuRow ? (MenuRow) touched : null;
			// Any other open row closes when a new touch starts; the touched row keeps its scroll
			// so it can be swiped back.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof MenuRow && getChildAt(i) != touchRow) {
					((MenuRow) getChildAt(i)).scroll(0);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A swipe needs a row with menu items and a mostly sideways move past slop; e.g. dx
			// -20 and dy 5 with a slop of 8 start one.
			if (state == NONE && touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > slop
					&& Math.abs(dx) > Math.abs(dy)) {
				state = SWIPE;
				touchRow.start = touchRow.getScrollX();
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchRow.position);
				}
			} else if (state == NONE && Math.abs(dy) > slop && (dy > 0
					? pullRefresh && !refreshing && getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0
					: pullLoad && !loading && getLastVisiblePosition() == getCount() - 1)) {
				state = PULL;
			} else if (state == NONE) {
				break;
			}
			// the list and the row let go of the touch
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			if (state == SWIPE) {
				// The row follows the finger from where it began; e.g. start 0 and dx -150 scroll
				// it to 150, clamped to 0..menuWidth.
				touchRow.scroll(touchRow.start - (int) dx);
			} else if (dy > 0) {
				setHeaderHeight((int) dy / 2);
				header.setText(dy / 2 >= pullHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == SWIPE) {
				// It snaps open when more than half the menu shows, else it closes; e.g. a width
				// of 200 and a scroll of 120 open it fully.
				touchRow.scroll(touchRow.getScrollX() > touchRow.menuWidth / 2 ? touchRow.menuWidth : 0);
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchRow.position);
				}
			} else if (state == PULL && dy > 0) {
				// A refresh starts only on a real release with the header pulled at least
				// pullHeight, e.g. a 360 px finger move at 180 px; a cancel or a short pull
				// collapses the header.
				if (dy / 2 >= pullHeight && ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
					refreshing = true;
					setHeaderHeight(pullHeight);
					header.setText("正在刷新");
					listener.onDTListRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (state == PULL && -dy / 2 >= pullHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				loadMore();
			}
			if (state != NONE) {
				state = NONE;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void loadMore() {
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载");
			listener.onDTListLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	/** A row: the adapter's view, and its menu beside it on the right, shown by scrolling the row. */
	private class MenuRow extends ViewGroup {
		final View content;
		final LinearLayout items;
		int position;
		int menuWidth;
		/** Where the row was scrolled when the swipe began. */
		int start;

		MenuRow(View content, final SwipeMenu menu) {
			super(content.getContext());
			this.content = content;
			items = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView view = new ImageView(getContext());
				view.setBackground(item.background);
				view.setImageDrawable(item.icon);
				view.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is read at click time, so a reused row reports the adapter
						// position it shows now.
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							scroll(0);
						}
					}
				});
				items.addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			addView(content);
			addView(items);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			items.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			// The menu is laid out just past the right edge, so it shows only when the row is
			// scrolled right by up to menuWidth.
			items.layout(r - l, 0, r - l + menuWidth, b - t);
		}

		void scroll(int x) {
			// Clamped to 0..menuWidth; e.g. with a width of 200, x 250 scrolls to 200 and x -30 to
			// 0.
			scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
		}
	}
}
