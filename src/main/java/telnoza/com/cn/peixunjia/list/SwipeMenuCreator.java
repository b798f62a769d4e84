/*
 * Single callback that fills in the SwipeMenu passed to it.
 */
package telnoza.com.cn.peixunjia.list;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
