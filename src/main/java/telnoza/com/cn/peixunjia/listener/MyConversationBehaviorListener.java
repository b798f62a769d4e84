/*
 * Handles chat-screen events for RongIM conversations, and only a message click does anything.
 * When the tapped message holds an ImageMessage, it opens ImagePagerActivity with that one image
 * and returns true to report the click as handled. Every other callback, and a click on any other
 * message type, returns false and leaves the event alone.
 */
package telnoza.com.cn.peixunjia.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import telnoza.com.cn.peixunjia.ImagePagerActivity;

public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // ImagePagerActivity receives a String array under "images", so the single image path is
        // wrapped in a one-element array.
        String[] images = new String[1];
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intentPreview = new Intent(context, ImagePagerActivity.class);
            // Prefers the local copy of the image and falls back to its remote URI only when there
            // is no local one.
            images[0] = imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri().toString() : imageMessage.getLocalUri().toString();
            intentPreview.putExtra("images", images);
            context.startActivity(intentPreview);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(final Context context, View view, Message message) {
        return false;
    }


}
