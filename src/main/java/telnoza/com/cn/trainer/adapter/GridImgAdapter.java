/*
 * Displays a grid of square images loaded from URL strings. The constructor works out one cell
 * side from a screen width kept in shared preferences. getView creates or reuses an ImageView of
 * that size and hands the URL at the position to an xUtils BitmapUtils to load.
 */
package telnoza.com.cn.trainer.adapter;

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

public class GridImgAdapter extends MyBaseAdapter{

    private List<String> list = new ArrayList<>();
    private BitmapUtils bitmapUtils;
    private int imgWidth;

    public GridImgAdapter(Context context, List list) {
        super(context, list);
        // The width is stored as text with "720" as fallback, so parseInt throws if a non-numeric
        // value was saved.
        String screenWidth = SharedPreferencesUtil.getStringData(context, "screenWidth", "720");
        int sWidth = Integer.parseInt(screenWidth);
        int margin = 0;
        if (sWidth <= 480) {
            margin = 25;
        }else if (sWidth < 720) {
            margin = 30;
        }else if (sWidth <= 1080) {
            margin = 35;
        }
        // A third of the width minus a stepped margin: 480 gives 160-25=135, 720 gives 240-35=205,
        // 1080 gives 360-35=325, and widths above 1080 keep margin 0.
        imgWidth = sWidth / 3 - margin;
        bitmapUtils = new BitmapUtils(context);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Size and crop mode are set only on a new view, since a recycled view already has them.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else {
            imageView = (ImageView) convertView;
        }
        bitmapUtils.display(imageView, list.get(position));
        return imageView;
    }
}
