/*
 * Declares two callbacks, one to refresh a list and one to load more entries.
 */
package telnoza.com.cn.trainer.list;

public interface DTListViewListener {
	
	public void onDTListRefresh();

	public void onDTListLoadMore();
}
