/*
 * Receives incoming IM messages and returns false for each; this class never updates unreadToal.
 */
package telnoza.com.cn.peixunjia.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    public int unreadToal = 0;

    @Override
    public boolean onReceived(Message message, int left) {
        return false;
    }
}
