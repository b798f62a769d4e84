/*
 * Opens a RongIM conversation screen with image and camera extensions in the input bar. Before the
 * layout is set, the extension list is reset for private and customer-service conversations. The
 * title comes from the launching intent's data URI, and the back icon finishes the activity.
 */
package telnoza.com.cn.trainer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

public class ConversationActivity extends FragmentActivity {
    private String Token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RongContext rongContext = RongContext.getInstance();

        ImageInputProvider imageInputProvider = new ImageInputProvider(rongContext);
        CameraInputProvider cameraInputProvider = new CameraInputProvider(rongContext);
        //扩展功能自定义
        InputProvider.ExtendProvider[] ep = {imageInputProvider,cameraInputProvider};
        // The reset is keyed by conversation type, not by this activity, and it runs before
        // setContentView inflates the conversation layout.
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, ep);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, ep);

        setContentView(R.layout.conversation);
        TextView tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        // Requires a data URI: with title=Help in its query the heading reads Help, while a null
        // getData() throws NullPointerException here.
        tv_main_title.setText(getIntent().getData().getQueryParameter("title"));
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
