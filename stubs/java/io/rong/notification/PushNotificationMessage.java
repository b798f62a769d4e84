/* Part of the RongCloud IM stand-in (see io.rong.imkit.RongIM): a push notification. */
package io.rong.notification;

public class PushNotificationMessage {
}
