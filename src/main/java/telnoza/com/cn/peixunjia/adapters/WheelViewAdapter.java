package telnoza.com.cn.peixunjia.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets number of items
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets view for specified wheel item
     *
     * @param index
     *            the item index
     * @param cachedView
     *            the old view for reusing if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets view for additional wheel item used to measure wheel size
     *
     * @param cachedView
     *            the old view for reusing if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the empty item
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer
     *            the object that gets notified when the adapter changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer from this adapter.
     *
     * @param observer
     *            the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
