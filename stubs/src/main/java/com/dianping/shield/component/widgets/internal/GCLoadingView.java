// Stand-in for the Shield component loading view: an image view that reports frame animations.
package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GCLoadingView extends ImageView {

    public interface OnFrameAnimationListener {
        void onStart();

        void onEnd();
    }

    public GCLoadingView(Context context) {
        super(context);
    }

    public GCLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
