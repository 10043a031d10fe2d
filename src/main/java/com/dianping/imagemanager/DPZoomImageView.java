package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A network image view that can be pinched, double-tapped and dragged to zoom, through the
 * served PhotoView attacher.
 */
public class DPZoomImageView extends DPNetworkImageView {

    private PhotoViewAttacher attacher;
    private View.OnClickListener clickListener;

    public DPZoomImageView(Context context) {
        this(context, null);
    }

    public DPZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The attacher takes the touches, so a tap is passed on from its tap listener.
        clickListener = l;
    }

    @Override
    protected void setImageDrawableInternal(Drawable drawable, boolean fadein, boolean ignoreStateChange) {
        super.setImageDrawableInternal(drawable, fadein, ignoreStateChange);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        } else {
            super.setScaleType(scaleType);
        }
    }
}
