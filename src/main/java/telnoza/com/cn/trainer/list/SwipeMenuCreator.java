package telnoza.com.cn.trainer.list;

public interface SwipeMenuCreator {

    /**
     * Called to fill the given SwipeMenu with its items.
     */
    void create(SwipeMenu menu);
}
