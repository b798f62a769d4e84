/* Part of the RongCloud IM stand-in (see io.rong.imkit.RongIM): the listeners of what arrives. */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
    /** A message that arrived (left: how many are still to come); true when it was handled. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** A push notification that arrived; true when it was handled. */
    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
