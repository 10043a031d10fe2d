package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number picker whose typing into the value can be turned off.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false: the value can only be scrolled, not typed.
     */
    public void setInputEnabled(boolean enabled) {
        setDescendantFocusability(enabled ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
    }
}
