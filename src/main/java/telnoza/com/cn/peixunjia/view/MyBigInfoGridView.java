package telnoza.com.cn.peixunjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid inside a list row: as tall as all its cells, so it does not scroll itself.
 */
public class MyBigInfoGridView extends GridView {

    public MyBigInfoGridView(Context context) {
        super(context);
    }

    public MyBigInfoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
