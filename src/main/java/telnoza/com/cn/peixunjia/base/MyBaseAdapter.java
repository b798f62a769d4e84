/*
 * Base for adapters that hold a context and a list: the count and the items come straight from the
 * list, and an item's id is its position.
 */
package telnoza.com.cn.peixunjia.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list; subclasses build the rows.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * The caller's list is held, not copied: changes to it appear after notifyDataSetChanged.
     */
    protected List<T> list;

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
