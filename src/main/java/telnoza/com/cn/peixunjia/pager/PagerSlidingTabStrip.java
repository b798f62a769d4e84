/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager's adapter titles and keeps it
 * in step with the pager. setViewPager installs the strip's own page-change listener on the pager.
 * That listener records the selected position, recolours the tabs and forwards each callback to
 * the delegate set through setOnPageChangeListener. notifyDataSetChanged rebuilds the tabs from
 * the adapter, so it has to be called again after the adapter's pages change. onDraw paints a thin
 * divider along the bottom and a thicker bar under the tab at currentPosition.
 */
package telnoza.com.cn.peixunjia.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of category tabs above a ViewPager: one tab per page title, the selected one in its own
 * colour and underlined; a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child, holding one TextView per page in adapter order, so a child's
     * index equals its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * Callers that want page events register here rather than on the pager, because setViewPager
     * replaces the pager's own listener.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the selected page; it drives both the text colours and the position of the
     * indicator bar.
     */
    private int currentPosition;
    private int textColor = 0xFF000000;
    private int selectedTextColor = 0xFFFF0000;
    private int indicatorColor = 0xFFFF0000;
    private int dividerColor = 0x1A000000;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the container to the strip's width when there are few
        // tabs. Without setWillNotDraw(false) the view group would skip onDraw and the bar would
        // never appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabStyles();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Read before the rebuild so the first styling already marks the pager's current page. The
        // pager must have an adapter by now, since notifyDataSetChanged reads its count.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void notifyDataSetChanged() {
        // Old tabs go first, so calling this again after an adapter change does not duplicate
        // them.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy gives each click listener its own index; tapping the third tab calls
            // setCurrentItem(2), which fires onPageSelected and recolours the row.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            // These are raw pixels, not dp.
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
        // Redraws so onDraw moves the indicator under the newly selected tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(dividerColor);
        // A 2 px divider across the container's full width, which can exceed the visible area when
        // the tabs scroll.
        canvas.drawRect(0, height - 2, tabsContainer.getWidth(), height, paint);
        // getChildAt gives null for an index with no tab, for example before any tab is built, so
        // the 6 px bar is skipped then.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - 6, tab.getRight(), height, paint);
        }
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /**
     * Only the bar uses this colour, so a redraw is enough; text colours go through
     * updateTabStyles instead.
     */
    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }
}
