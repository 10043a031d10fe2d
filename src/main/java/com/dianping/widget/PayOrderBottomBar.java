package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar under the paid order list holding its two buttons (type in a code, scan a code); the
 * buttons are the children given in the layout.
 */
public class PayOrderBottomBar extends LinearLayout {

    public PayOrderBottomBar(Context context) {
        super(context);
    }

    public PayOrderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
