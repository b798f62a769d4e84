package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/** Follows and the private chat. */
public class FollowsTest extends AppTest {

    /** The intent DetailInfoFocusActivity and MyPublishActivity start for 发送消息. */
    private static Intent chatIntent() {
        Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("title", "张三")
                .appendQueryParameter("targetId", "1001").build();
        return new Intent("android.intent.action.VIEW", uri);
    }

    @Test
    public void theChatIntentOpensTheConversationWithItsTitleAndBackClosesIt() {
        Intent intent = chatIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        assertEquals("张三", ((TextView) chat.findViewById(R.id.tv_main_title)).getText().toString());
        chat.findViewById(R.id.iv_back).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void anImageMessageTappedInTheChatOpensTheImagePager() {
        // MyApplication hands RongIM the listener; the chat calls it on a tap.
        Message message = new Message(new ImageMessage(null, Uri.parse(SERVER.baseUrl() + "/a.png")));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent()).setup().get();
        RongIM.getConversationBehaviorListener().onMessageClick(chat, null, message);
        Intent pager = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertArrayEquals(new String[]{SERVER.baseUrl() + "/a.png"}, pager.getStringArrayExtra("images"));
    }
}
