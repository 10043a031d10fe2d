package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The network image view of com.dianping.base.widget under the name the older pages use.
 */
public class NetworkImageView extends com.dianping.base.widget.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
