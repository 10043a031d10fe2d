package com.sankuai.xm.ui.view.photodrawee;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * The zoomable image of the large image viewer: pinch, double-tap and drag come from PhotoView.
 */
public class MultiTouchImageView extends PhotoView {

    public MultiTouchImageView(Context context) {
        super(context);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
