/*
 * Shows a vertical wheel of the adapter's item views that the user turns by dragging or flinging.
 * Touches go through a GestureDetector into doScroll, which turns a pixel delta into the current
 * item plus a leftover offset. The animation runnable replays a Scroller one frame at a time
 * through the same doScroll, and then calls settle, which either scrolls the offset away or
 * reports that the turn has ended. currentItem, scrollingOffset and lastScrollY are shared by the
 * gesture, animation and drawing code. Item height is measured lazily from the adapter and is
 * cleared whenever the adapter's data changes.
 */
package telnoza.com.cn.peixunjia.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.adapters.WheelViewAdapter;

/**
 * A vertical wheel of the adapter's items around a centre band. Dragging or flinging turns it, and
 * it settles on the item nearest the centre, the current item. Tells the changed listeners of each
 * new current item, the scroll listeners when a turn starts and settles, and the click listeners
 * of a tapped item.
 */
public class WheelView extends View {
    /**
     * onMeasure asks for this many item heights, and onDraw draws VISIBLE_ITEMS / 2 + 1 = 3 items
     * on each side of the current one.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_MILLIS = 300;

    private WheelViewAdapter viewAdapter;
    /**
     * Index of the item in the centre band; onDraw and onSingleTapUp count from it.
     */
    private int currentItem;
    /**
     * Zero means not yet measured, and getItemHeight then measures it again.
     */
    private int itemHeight;
    /** How far the items stand above their resting place, in pixels. */
    private int scrollingOffset;
    /**
     * True from the first onScroll or onFling of a turn until settle finds no offset, so each
     * start notice gets exactly one finish notice.
     */
    private boolean scrolling;
    /**
     * The scroller's Y at the previous frame, so only the difference reaches doScroll; fling and
     * startScroll both begin at 0, so it is reset to 0 before each.
     */
    private int lastScrollY;
    /** The item views drawn, and the adapter's parent for them. */
    private final LinearLayout itemsLayout;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final Paint bandPaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /**
     * Drops the cached height and asks for a new layout, because the view's measured height is
     * five item heights.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemHeight = 0;
            requestLayout();
            invalidate();
        }
    };

    /**
     * Runs about every 16 ms while the scroller moves. When the scroller is done, settle may start
     * a second, short scroll, which comes back here; after that the offset is zero and the finish
     * is reported.
     */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (more) {
                postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        bandPaint.setColor(Color.GRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle in progress. Returning true lets the
                // detector go on to deliver scrolls and flings.
                scroller.forceFinished(true);
                removeCallbacks(animation);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous Y minus the current Y, so dragging up gives a positive
                // value and moves the items up.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The velocity is negated so that an upward fling makes the scroller's Y grow,
                // which gives positive deltas. The huge bounds leave the stopping to doScroll's
                // clamp.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(animation);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rounds the tap's distance from the centre, plus the offset the items are raised
                // by, to whole items. Example: height 40, view 200, tap at y 150, offset 0 gives
                // (150 - 100) / 40 = 1.25, which rounds to 1, so the tapped item is currentItem +
                // 1.
                int index = currentItem + Math.round((e.getY() - getHeight() / 2f + scrollingOffset) / getItemHeight());
                if (index >= 0 && index < viewAdapter.getItemsCount()) {
                    for (OnWheelClickedListener listener : clickingListeners) {
                        listener.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // Detaches from the old adapter so its changes no longer reset this view.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        dataObserver.onChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Turns the wheel to the item at once, telling the changed listeners if it moved. */
    public void setCurrentItem(int index) {
        // Cleared here in every case, so doScroll has to set its own offset after calling this.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items up by dy pixels (down when negative), no further than the first and last item. */
    private void doScroll(int dy) {
        int height = getItemHeight();
        int max = (viewAdapter.getItemsCount() - 1) * height;
        // Absolute position in pixels, clamped between the first and last item.
        int position = Math.max(0, Math.min(max, currentItem * height + scrollingOffset + dy));
        // Rounds to the nearest item. Example: height 40, currentItem 2, offset 10, dy 15 gives
        // position 105, index (105 + 20) / 40 = 3, and the offset becomes 105 - 120 = -15.
        int index = (position + height / 2) / height;
        setCurrentItem(index);
        scrollingOffset = position - index * height;
    }

    /** Brings the nearest item to the centre, then tells that the turn is over. */
    private void settle() {
        // The finish is reported only once the wheel rests exactly on an item.
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, SETTLE_MILLIS);
            post(animation);
        } else if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // Touches are still consumed when disabled or without an adapter; they just do
            // nothing.
            return true;
        }
        gestures.onTouchEvent(event);
        // Runs after the detector, so a fling begun on this ACTION_UP has already started the
        // scroller and will settle by itself; only a plain release settles here.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    /** The height of one item, from the adapter's empty item. */
    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null) {
            View empty = viewAdapter.getEmptyItem(null, itemsLayout);
            empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            empty.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Measured with unspecified specs to get the item's natural height. The floor of 1
            // keeps the divisions in doScroll and onSingleTapUp off zero and stops it from being
            // re-measured on every call.
            itemHeight = Math.max(1, empty.getMeasuredHeight());
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = viewAdapter == null ? 0 : getItemHeight() * VISIBLE_ITEMS;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize lets an exact or at-most height from the parent override the five-item
        // height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int height = getItemHeight();
        int centre = getHeight() / 2;
        // the items from half a wheel above the current one to half a wheel below it
        int firstItem = Math.max(0, currentItem - VISIBLE_ITEMS / 2 - 1);
        // The one extra item on each side fills the edge that an offset of up to half an item
        // uncovers. Example: current 10 of 12 items gives items 7 to 11.
        int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + VISIBLE_ITEMS / 2 + 1);
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            old.add(itemsLayout.getChildAt(i));
        }
        // The old children, in order, are handed back to the adapter as views to reuse before the
        // layout is refilled.
        itemsLayout.removeAllViews();
        for (int i = firstItem; i <= last; i++) {
            View item = viewAdapter.getItem(i, old.isEmpty() ? null : old.remove(0), itemsLayout);
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        // itemsLayout is never added as a child of this view, so it is measured and laid out by
        // hand on each draw.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        canvas.save();
        // Puts the current item's top half an item above the centre, then lifts everything by the
        // offset. Example: height 40, view 200, current 5, first 2, offset 0 gives 100 - 20 - 120
        // = -40, so item 5 spans 80 to 120.
        canvas.translate(0, centre - height / 2 - (currentItem - firstItem) * height - scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, centre - height / 2, getWidth(), centre - height / 2, bandPaint);
        canvas.drawLine(0, centre + height / 2, getWidth(), centre + height / 2, bandPaint);
    }
}
