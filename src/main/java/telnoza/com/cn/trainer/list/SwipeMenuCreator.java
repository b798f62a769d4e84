/*
 * Declares a single callback that is handed a SwipeMenu to fill in.
 */
package telnoza.com.cn.trainer.list;
import telnoza.com.cn.peixunjia.list.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
