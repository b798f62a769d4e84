/*
 * Shows a list of image urls as pages loaded by xUtils BitmapUtils and advances one page every
 * ROLL_DELAY ms through a self-reposting Handler runnable. The caller passes the dots to the
 * constructor, sets initImgUrl and optionally initTitleList, then calls startRoll last, because
 * startRoll builds the adapter from imgUrlList. Each page selection updates the title and dots
 * through showPage. A touch pauses the roll, and a touch that barely moves hands the current
 * page's url to the listener.
 */
package telnoza.com.cn.peixunjia.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import telnoza.com.cn.peixunjia.R;

/**
 * The rolling banner: its images turn every few seconds, the title and the dots follow the page,
 * and a tap hands the image's url to the listener.
 */
public class RollViewPager extends ViewPager {
    private static final long ROLL_DELAY = 3000;

    public interface ViewOnclickListener {
        void viewOnclick(String url);
    }

    private final List<View> dotList;
    private final ViewOnclickListener onclickListener;
    private final BitmapUtils bitmapUtils;
    private final Handler handler = new Handler();
    private List<String> titleList;
    private TextView titleView;
    private List<String> imgUrlList;
    private float downX;

    /**
     * Wraps to the first page after the last: with 4 images, page 3 goes to (3 + 1) % 4 = 0. The
     * runnable reposts itself whether or not it moved, so rolling continues until it is removed.
     */
    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            if (imgUrlList != null && imgUrlList.size() > 0) {
                setCurrentItem((getCurrentItem() + 1) % imgUrlList.size());
            }
            handler.postDelayed(this, ROLL_DELAY);
        }
    };

    public RollViewPager(Context context, List<View> dotList, ViewOnclickListener onclickListener) {
        super(context);
        this.dotList = dotList;
        this.onclickListener = onclickListener;
        this.bitmapUtils = new BitmapUtils(context);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void initTitleList(List<String> titleList, TextView titleView) {
        this.titleList = titleList;
        this.titleView = titleView;
    }

    public void initImgUrl(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    public void startRoll() {
        setAdapter(new RollAdapter());
        // Sets the first title and dot directly instead of waiting for a page change.
        showPage(0);
        // Removed first so a second startRoll leaves one pending roll, not two.
        handler.removeCallbacks(roll);
        handler.postDelayed(roll, ROLL_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the reposting once the pager leaves the window, so the handler stops turning pages
        // of a detached view.
        handler.removeCallbacks(roll);
        super.onDetachedFromWindow();
    }

    private void showPage(int position) {
        // Titles are optional, and a page beyond the title list's end leaves the previous text in
        // place.
        if (titleView != null && titleList != null && position < titleList.size()) {
            titleView.setText(titleList.get(position));
        }
        for (int i = 0; i < dotList.size(); i++) {
            dotList.get(i).setBackgroundResource(i == position ? R.mipmap.news_sel_point : R.mipmap.news_nor_point);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Pausing on the down event keeps the page from moving under the finger.
                handler.removeCallbacks(roll);
                break;
            case MotionEvent.ACTION_UP:
                // Movement under 10 px counts as a tap: down at x=100 and up at x=106 gives 6 and
                // fires the listener, while up at x=130 does not.
                if (Math.abs(ev.getX() - downX) < 10 && onclickListener != null) {
                    onclickListener.viewOnclick(imgUrlList.get(getCurrentItem()));
                }
                handler.postDelayed(roll, ROLL_DELAY);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as one a parent takes over, still restarts the roll.
                handler.postDelayed(roll, ROLL_DELAY);
                break;
        }
        // Every event still reaches ViewPager, so swiping works alongside the tap check.
        return super.onTouchEvent(ev);
    }

    private class RollAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imgUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView per page, filled by BitmapUtils; destroyItem takes it out of the
            // container when the pager drops the page.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(imageView, imgUrlList.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
