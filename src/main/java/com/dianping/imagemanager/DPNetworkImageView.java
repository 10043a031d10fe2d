package com.dianping.imagemanager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image view that layouts name for network images; it loads by url as {@link DPImageView}
 * does, through the image manager's loaders and caches.
 */
public class DPNetworkImageView extends DPImageView {

    public DPNetworkImageView(Context context) {
        super(context);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
