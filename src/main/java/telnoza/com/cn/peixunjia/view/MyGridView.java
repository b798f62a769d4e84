package telnoza.com.cn.peixunjia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image grid of a community post: as tall as all its cells, like MyBigInfoGridView.
 */
public class MyGridView extends MyBigInfoGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
