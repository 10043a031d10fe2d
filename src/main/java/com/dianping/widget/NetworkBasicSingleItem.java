/*
 * Adds a network image view right after the inherited icon view, hidden until setIconUrl gets a
 * non-empty url, and loads that url into it.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dianping.imagemanager.DPNetworkImageView;

/**
 * A table row whose icon is loaded from a url.
 */
public class NetworkBasicSingleItem extends BasicSingleItem {

    private final DPNetworkImageView networkIconView;

    public NetworkBasicSingleItem(Context context) {
        this(context, null);
    }

    public NetworkBasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        networkIconView = new DPNetworkImageView(context);
        networkIconView.setVisibility(GONE);
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        // Inserted directly after iconView with params built from iconView's, so it sits in the
        // same place with the same size.
        addView(networkIconView, indexOfChild(iconView) + 1, new LayoutParams((LayoutParams) lp));
    }

    /**
     * An empty url hides the icon.
     */
    public void setIconUrl(String url) {
        networkIconView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        // The url is passed on even when empty, after the view has been hidden.
        networkIconView.setImage(url);
    }
}
