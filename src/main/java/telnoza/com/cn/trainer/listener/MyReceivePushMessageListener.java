/*
 * Receives push notifications without acting on them: onReceivePushMessage returns false, and
 * nothing here changes the public unreadToal field, so it stays 0.
 */
package telnoza.com.cn.trainer.listener;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

/**
 * 收到通知的监听类
 * OnReceivePushMessageListener
 */
public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {
    public int unreadToal;
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        return false;
    }
}
