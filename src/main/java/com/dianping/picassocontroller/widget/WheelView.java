/*
 * Shows an adapter's strings as the displayed values of a NumberPicker whose range runs from 0 to
 * the count minus one, so the picked value is the item index.
 */
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * A wheel of text items to pick one from.
 */
public class WheelView extends NumberPicker {

    public interface WheelAdapter {
        int getItemsCount();

        int getMaximumLength();

        String getItem(int index);
    }

    public WheelView(Context context) {
        super(context);
        // Keeps the picker's own text field from taking focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        int count = adapter.getItemsCount();
        // An empty adapter still gets one blank item, so the range is 0 to 0.
        String[] values = new String[Math.max(count, 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = i < count ? adapter.getItem(i) : "";
        }
        // Clearing the old values first means an old array shorter than the new range is not read
        // while the range is set.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public void setCurrentItem(int index) {
        // Clamps to the range: index 9 with five items selects item 4.
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), index)));
    }

    public int getCurrentItem() {
        return getValue();
    }
}
