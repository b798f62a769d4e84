/*
 * Shows a string array of image locations from the intent as swipeable, zoomable pages, opening on
 * the page at the passed index. onCreate inflates and injects the pager and makes sure the shared
 * ImageLoader is initialised. It then reads the array before it sets the adapter, because the
 * adapter's getCount reads that array at once. The inner adapter builds one PhotoView per page on
 * demand, asks ImageLoader to fill it and removes it when the pager lets the page go.
 */
package telnoza.com.cn.peixunjia;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import telnoza.com.cn.peixunjia.pager.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

/**
 * 查看大图: the images of a post (or of a chat image message), one zoomable PhotoView a page,
 * opened at "image_index" of the "images" array (urls or file uris).
 */
public class ImagePagerActivity extends Activity {

    @ViewInject(R.id.pager_image)
    private HackyViewPager pager_image;
    private String[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_pager);
        ViewUtils.inject(this);
        // ImageLoader is a process-wide singleton that must be initialised before displayImage is
        // used, so a default configuration is set here only when no other screen has done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // The caller must put an "images" array in the intent: setAdapter below reads its length
        // straight away.
        images = getIntent().getStringArrayExtra("images");
        pager_image.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps an index past the end to the last page; with no "image_index" extra the
        // first page shows.
        pager_image.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built fresh each time; the pager keeps only those near the current page
            // and hands the rest to destroyItem.
            PhotoView photoView = new PhotoView(container.getContext());
            ImageLoader.getInstance().displayImage(images[position], photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }
    }
}
