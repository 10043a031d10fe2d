package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The badge of com.dianping.base.widget under the name the older pages use.
 */
public class BadgeView extends com.dianping.base.widget.BadgeView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, View target) {
        super(context, target);
    }
}
