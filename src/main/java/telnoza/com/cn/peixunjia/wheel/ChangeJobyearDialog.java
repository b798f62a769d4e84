/*
 * A title-less dialog shows a WheelView filled from a list of strings. setAddress may be called
 * before the dialog is shown to choose the starting text, and setAddresskListener registers who
 * gets the result. onCreate positions the wheel and uses a changing listener to keep jobyear equal
 * to the text at the wheel's current item. 确定 passes jobyear to the listener and dismisses; 取消
 * only dismisses.
 */
package telnoza.com.cn.peixunjia.wheel;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import telnoza.com.cn.peixunjia.R;
import telnoza.com.cn.peixunjia.adapters.WheelViewAdapter;

/**
 * 工作年限: a wheel of the given texts with 取消 and 确定; 确定 hands the text at the wheel's centre
 * to the OnAddressCListener.
 */
public class ChangeJobyearDialog extends Dialog {
    /**
     * Held as given; the wheel's adapter reads this same list.
     */
    private final List<String> jobyears;
    /**
     * Before onCreate, the requested starting text; afterwards, the text at the wheel's current
     * item.
     */
    private String jobyear;
    private OnAddressCListener onAddressCListener;

    public interface OnAddressCListener {
        void onClick(String jobyear);
    }

    public ChangeJobyearDialog(Context context, List<String> jobyears) {
        super(context);
        this.jobyears = jobyears;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, since a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_jobyear);
        final WheelView wheel = (WheelView) findViewById(R.id.wv_jobyear);
        wheel.setViewAdapter(new JobyearAdapter(getContext(), jobyears));
        // indexOf gives -1 when jobyear is null or not in the list, and max turns that into the
        // first item. A text found at index 2 starts the wheel at index 2.
        wheel.setCurrentItem(Math.max(0, jobyears.indexOf(jobyear)));
        // Read back from the wheel, so pressing 确定 without touching the wheel passes an actual
        // list entry instead of an unmatched starting text.
        jobyear = jobyears.get(wheel.getCurrentItem());
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                jobyear = jobyears.get(newValue);
            }
        });
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // A tapped item becomes the wheel's current item, just as if it had been scrolled
                // there.
                wheel.setCurrentItem(itemIndex);
            }
        });
        findViewById(R.id.btn_jobyear_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddressCListener != null) {
                    // jobyear holds whatever the changing listener last set, or the starting entry
                    // if the wheel never moved.
                    onAddressCListener.onClick(jobyear);
                }
                dismiss();
            }
        });
        findViewById(R.id.btn_jobyear_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The text the wheel starts at. */
    public void setAddress(String jobyear) {
        this.jobyear = jobyear;
    }

    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    /** The list's texts as centred lines. */
    private static class JobyearAdapter implements WheelViewAdapter {
        private final Context context;
        private final List<String> items;
        /**
         * Keeps the observers the wheel registers; this adapter itself never notifies them.
         */
        private final DataSetObservable observers = new DataSetObservable();

        JobyearAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            TextView view = (TextView) getEmptyItem(cachedView, parent);
            view.setText(items.get(index));
            return view;
        }

        @Override
        public View getEmptyItem(View cachedView, ViewGroup parent) {
            // Reuses the wheel's recycled view when one is given. Clearing the text lets the same
            // view also serve as a blank filler item. The text size is 18 sp and the padding 12
            // px.
            TextView view = cachedView != null ? (TextView) cachedView : new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(18);
            view.setPadding(0, 12, 0, 12);
            view.setText("");
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.unregisterObserver(observer);
        }
    }
}
