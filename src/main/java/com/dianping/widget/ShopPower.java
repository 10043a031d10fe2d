package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The star rating under the widget package; see com.dianping.base.widget.ShopPower.
 */
public class ShopPower extends com.dianping.base.widget.ShopPower {

    public ShopPower(Context context) {
        super(context);
    }

    public ShopPower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
