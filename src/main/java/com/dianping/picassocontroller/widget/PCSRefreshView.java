package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The pull-to-refresh header of a Picasso list: a spinner that turns as the list is pulled and
 * spins while refreshing.
 */
public class PCSRefreshView extends FrameLayout {

    private final ProgressBar progressBar;

    public PCSRefreshView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(false);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setProgressRotation(float rotation) {
        progressBar.setRotation(rotation * 360f);
    }

    public void startAnimation() {
        progressBar.setIndeterminate(true);
    }

    public void stopAnimation() {
        progressBar.setIndeterminate(false);
    }

    /** Shows the end of a successful refresh; returns how long it lasts in ms (0: none). */
    public int successAnimation() {
        stopAnimation();
        return 0;
    }
}
