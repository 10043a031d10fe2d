// Stand-in for the wheel picker library's (android-wheel) wheel: a platform NumberPicker showing the adapter's texts.
package com.dianping.base.widget.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.dianping.base.widget.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {

    private AbstractWheelTextAdapter adapter;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners)) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        if (count > 0) {
            String[] texts = new String[count];
            for (int i = 0; i < count; i++) {
                CharSequence text = adapter.getDisplayText(i);
                texts[i] = text == null ? "" : text.toString();
            }
            setDisplayedValues(texts);
        }
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        // NumberPicker.setValue does not call the value-change listener, so in this stub only the
        // user's scrolling reaches the OnWheelChangedListeners. Android-wheel's wheel, unlike this
        // one, also notifies its changing listeners when the current item is set in code.
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), index)));
    }

    /**
     * The picker does not animate to the item; animated is not used.
     */
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        listeners.remove(listener);
    }
}
