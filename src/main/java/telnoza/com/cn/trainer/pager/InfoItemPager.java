/*
 * A BasePager subclass with no content: initView returns null and initData does nothing. The
 * second constructor ignores its columnId argument, so both constructors build the same object.
 */
package telnoza.com.cn.trainer.pager;

import android.content.Context;
import android.view.View;

import telnoza.com.cn.peixunjia.base.BasePager;

public class InfoItemPager extends BasePager{

    public InfoItemPager(Context context) {
        super(context);
    }

    public InfoItemPager(Context context, String columnId) {
        super(context);

    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public void initData() {

    }
}
