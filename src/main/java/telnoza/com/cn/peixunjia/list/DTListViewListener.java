/*
 * Callbacks for refreshing a list and for loading more of it.
 */
package telnoza.com.cn.peixunjia.list;

public interface DTListViewListener {
	public void onDTListRefresh();
	public void onDTListLoadMore();
}
