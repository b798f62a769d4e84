/*
 * Declares what an adapter must supply: an item count, a view for each index or for an empty slot
 * given a convertView and parent, and data-set observer registration.
 */
package telnoza.com.cn.trainer.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();
	View getEmptyItem(View convertView, ViewGroup parent);
	View getItem(int index, View convertView, ViewGroup parent);
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
}
