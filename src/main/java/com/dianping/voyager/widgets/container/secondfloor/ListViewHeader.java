package com.dianping.voyager.widgets.container.secondfloor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dianping.shield.component.widgets.internal.GCLoadingView;

/**
 * The pull-to-refresh header of the page container: the list header with a frame animation for
 * the end of a refresh.
 */
public abstract class ListViewHeader extends com.dianping.widget.listview.ListViewHeader {

    public ListViewHeader(Context context) {
        super(context);
    }

    public ListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the frame animation resId once in imageView, then calls listener.onEnd(). A resource
     * that is no frame animation is just shown, and onEnd() follows at once.
     */
    protected void loadAnimation(ImageView imageView, int resId, final GCLoadingView.OnFrameAnimationListener listener) {
        imageView.setImageResource(resId);
        Drawable drawable = imageView.getDrawable();
        if (listener != null) {
            listener.onStart();
        }
        long duration = 0;
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.setOneShot(true);
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                duration += animation.getDuration(i);
            }
            animation.stop();
            animation.start();
        }
        if (listener != null) {
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onEnd();
                }
            }, duration);
        }
    }
}
