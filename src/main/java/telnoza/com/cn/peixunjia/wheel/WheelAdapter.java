package telnoza.com.cn.peixunjia.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    /**
     * The items count
     */
    int getItemsCount();
    

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * Gets the maximum item length.
     */
	int getMaximumLength();
}
