/*
 * Reacts to clicks in a RongIM conversation screen. A tap on an image message starts
 * ImagePagerActivity with that image's URI as a string, and no other event gets any handling.
 * Every callback returns false, so no event is reported as consumed.
 */
package telnoza.com.cn.trainer.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import telnoza.com.cn.peixunjia.ImagePagerActivity;

/**
 * Conversation 界面事件监听类的实现类
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        //当点击消息时会触发此方法

        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, ImagePagerActivity.class);
            Uri uri;
            // Prefers the local copy and falls back to the remote URI. One of the two must be set,
            // because uri.toString() is called unguarded.
            if (imageMessage.getLocalUri() == null)
                uri = imageMessage.getRemoteUri();
            else
                uri = imageMessage.getLocalUri();
            // ImagePagerActivity receives the image as a one-element String array under the
            // "images" extra.
            String[] images = new String[1];
            images[0] = uri.toString();
            intent.putExtra("images", images);
            context.startActivity(intent);

        }
        // False is returned even after the viewer is started, as in every other callback here.
        return false;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        //当点击用户头像后会触发此方法。
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        //当长按用户头像时会触发此方法。
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        //当长按消息时会触发此方法。
        return false;
    }

    @Override
    public boolean onMessageLinkClick(String link) {
        //当点击消息中的链接时会触发此方法。
        return false;
    }
}
