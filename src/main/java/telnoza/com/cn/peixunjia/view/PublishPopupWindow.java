/*
 * Popup with four radio buttons for choosing what to publish: text, image, audio or video. Every
 * button reports to the same caller listener, which tells them apart by view id. The window fills
 * the width, takes focus and uses the PopUpPublishAnim animation.
 */
package telnoza.com.cn.peixunjia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import telnoza.com.cn.peixunjia.R;

public class PublishPopupWindow extends PopupWindow {
   private   RadioButton rb_popup_publish_text,rb_popup_publish_img,rb_popup_publish_audio,rb_popup_publish_video;
    public PublishPopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);
        View view = View.inflate(context, R.layout.popup_publish, null);
        rb_popup_publish_text = (RadioButton) view.findViewById(R.id.rb_popup_publish_text);
        rb_popup_publish_img = (RadioButton) view.findViewById(R.id.rb_popup_publish_img);
        rb_popup_publish_audio = (RadioButton) view.findViewById(R.id.rb_popup_publish_audio);
        rb_popup_publish_video = (RadioButton) view.findViewById(R.id.rb_popup_publish_video);
        // Selecting a button does not close the window here; closing on a choice is left to
        // onClickListener.
        rb_popup_publish_text.setOnClickListener(onClickListener);
        rb_popup_publish_img.setOnClickListener(onClickListener);
        rb_popup_publish_audio.setOnClickListener(onClickListener);
        rb_popup_publish_video.setOnClickListener(onClickListener);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

       setFocusable(true);

        setAnimationStyle(R.style.PopUpPublishAnim);
        ColorDrawable dw = new ColorDrawable(0xB0FAFAFA);

        setBackgroundDrawable(dw);

       // 抬起时触屏位置低于155则销毁弹出框
       view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release below y=155 in the content view closes it, for example
                    // lifting at y=300. Returning true keeps the DOWN event, so this UP arrives at
                    // all.
                    if (y > 155) {
                        dismiss();
                    }

                }
                return true;
            }
        });

    }
}
