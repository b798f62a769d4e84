/*
 * Stand-in for RongCloud IM (a cloud chat service, not served here): it holds what the app hands
 * it (the user info provider, the input extensions of each conversation type, the conversation and
 * receive listeners) and sends nothing.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<>();
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient.OnReceivePushMessageListener receivePushMessageListener;

    /** Gives the name and portrait of a user id in a conversation. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** What a conversation screen does on a tap; true when the listener has handled it. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public static void init(Context context) {
        RongContext.instance = new RongContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static InputProvider.ExtendProvider[] getExtendProviders(Conversation.ConversationType type) {
        return extendProviders.get(type);
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static RongIMClient.OnReceiveMessageListener getOnReceiveMessageListener() {
        return receiveMessageListener;
    }

    public static RongIMClient.OnReceivePushMessageListener getOnReceivePushMessageListener() {
        return receivePushMessageListener;
    }
}
