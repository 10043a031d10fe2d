package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A network image view for small pictures (avatars, thumbnails).
 */
public class NetworkThumbView extends NetworkImageView {

    /**
     * The scale type to show a loaded picture with (placeholders may use another); null keeps
     * the current one.
     */
    protected ImageView.ScaleType savedScaleType;
    /**
     * Degrees to turn a loaded picture by.
     */
    protected int direction;
    /**
     * Whether a placeholder is shown instead of a loaded picture.
     */
    protected boolean currentPlaceholder;

    public NetworkThumbView(Context context) {
        super(context);
    }

    public NetworkThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
