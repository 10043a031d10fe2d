package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The table row of com.dianping.widget under the name the older pages use.
 */
public class BasicSingleItem extends com.dianping.widget.BasicSingleItem {

    public BasicSingleItem(Context context) {
        super(context);
    }

    public BasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
