package com.dianping.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.widget.OnLoadChangeListener;

/**
 * An image view that loads its picture from a url (setImage) through the image manager.
 */
public class NetworkImageView extends DPNetworkImageView {

    /**
     * The drawable shown when the load fails; 0 keeps the default.
     */
    public int placeholderError;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean setImage(String url) {
        if (placeholderError != 0) {
            setPlaceholder(PLACEHOLDER_ERROR, placeholderError);
        }
        return super.setImage(url);
    }

    public void setLoadChangeListener(OnLoadChangeListener listener) {
        setOnLoadChangeListener(listener);
    }

    /**
     * Shows a local drawable instead of a url.
     */
    public void setLocalDrawable(Drawable drawable) {
        setImage(null);
        setImageDrawable(drawable);
    }
}
