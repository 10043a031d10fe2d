package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A table row with title, sub title and an optional arrow; setIndicator(0) hides the arrow.
 */
public class BasicItem extends BasicSingleItem {

    public BasicItem(Context context) {
        this(context, null);
    }

    public BasicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setIndicator(int resId) {
        super.setIndicator(resId);
        indicatorView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }
}
