/*
 * Makes the round network image available under this package, passing both constructor forms
 * straight to CircleNetworkImageView.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round network image (logos, avatars).
 */
public class CircleImageView extends CircleNetworkImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
