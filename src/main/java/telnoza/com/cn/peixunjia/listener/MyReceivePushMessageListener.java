/*
 * Receives push notification messages and returns false for each without acting; this class never
 * updates unreadToal.
 */
package telnoza.com.cn.peixunjia.listener;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {
    public int unreadToal = 0;

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage notificationMessage) {
        return false;
    }
}
