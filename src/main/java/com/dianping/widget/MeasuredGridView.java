package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The measured grid of com.dianping.base.widget under the name the older pages use.
 */
public class MeasuredGridView extends com.dianping.base.widget.MeasuredGridView {

    public MeasuredGridView(Context context) {
        super(context);
    }

    public MeasuredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
