/*
 * Receives instant messages without acting on them: onReceived returns false, and nothing here
 * changes the public unreadToal counter.
 */
package telnoza.com.cn.trainer.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 收到消息的监听类
 * OnReceiveMessageListener
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    public int unreadToal;
    @Override
    public boolean onReceived(Message message, int left) {
        return false;
    }
}
