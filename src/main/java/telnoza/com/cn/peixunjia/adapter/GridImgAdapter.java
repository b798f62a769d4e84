/*
 * Shows image URLs as square ImageViews loaded with xUtils BitmapUtils. The cell size is worked
 * out once in the constructor from the stored "screenWidth".
 */
package telnoza.com.cn.peixunjia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import telnoza.com.cn.peixunjia.base.MyBaseAdapter;
import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;

/**
 * Function:社区界面-图片适配器
 */
public class GridImgAdapter extends MyBaseAdapter {
    private BitmapUtils bitmapUtils;
    private List<String> list = new ArrayList<>();
    private int imgWidth;

    public GridImgAdapter(Context context, List list) {
        super(context, list);
        // Defaults to "720" when nothing is stored, and a non-numeric value makes parseInt throw.
        String screen_width = SharedPreferencesUtil.getStringData(context, "screenWidth", "720");
        int sWidth = Integer.parseInt(screen_width);
        /**
         * 计算图片宽度
         */
        int margin = 0;
        // The side is a third of the width minus a margin that steps with width. A width of 720
        // gives 240 − 35 = 205, and 480 gives 160 − 25 = 135. Widths above 1080 get no margin, so
        // 1440 gives 480.
        if (sWidth <= 480) {
            margin = 25;
        } else if (sWidth < 720) {
            margin = 30;
        } else if (sWidth <= 1080) {
            margin = 35;
        }
        imgWidth = (sWidth / 3) - margin;
        bitmapUtils = new BitmapUtils(context);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // Square layout params are applied only when the view is created, and recycled views
            // keep them.
            imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // Called on every bind, so a recycled view is pointed at the new position's URL.
        bitmapUtils.display(imageView, list.get(position));
        return imageView;
    }
}
