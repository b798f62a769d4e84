package telnoza.com.cn.peixunjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap turns it over and tells the listener the new state. Green when on,
 * grey when off.
 */
public class SlipButton extends View {
    private boolean checked;
    private OnChangedListener listener;

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setCheck(false);
    }

    /** Sets the state without telling the listener. */
    public void setCheck(boolean check) {
        checked = check;
        setBackgroundColor(check ? 0xFF4CAF50 : 0xFFBDBDBD);
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setCheck(!checked);
        if (listener != null) {
            listener.OnChanged(checked);
        }
        return super.performClick();
    }
}
