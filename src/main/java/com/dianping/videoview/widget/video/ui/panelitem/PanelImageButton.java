/*
 * An image item that stays clickable and hands each click to a listener the caller has set.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可在各种模式下(横屏、竖屏、IDLE等)中设置可见与不可见的Button
 */
public class PanelImageButton extends PanelImageItem implements View.OnClickListener {

    private View.OnClickListener customClickListener;

    public PanelImageButton(Context context) {
        this(context, null, 0);
    }

    public PanelImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registers itself as the real listener once. The override below only stores the caller's
        // listener, so replacing or clearing it never unregisters this view.
        super.setOnClickListener(this);
    }

    @Override
    public int getType() {
        // Falls back to 110 while itemType is still -1.
        return attributes.itemType == -1 ? 110 : attributes.itemType;
    }

    @Override
    public void onClick(View v) {
        // With no stored listener the click is consumed and ignored.
        if (customClickListener != null) {
            customClickListener.onClick(v);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        customClickListener = l;
    }
}
