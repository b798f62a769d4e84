package telnoza.com.cn.peixunjia.base;

import android.content.Context;
import android.view.View;

/**
 * A page of a ViewPager: its view is built once, its data loaded by initData.
 */
public abstract class BasePager {
    protected Context context;
    private View rootView;

    public BasePager(Context context) {
        this.context = context;
        rootView = initView();
    }

    public View getRootView() {
        return rootView;
    }

    public abstract View initView();

    public abstract void initData();
}
