package com.dianping.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A drop-down panel that shows a given view next to an anchor and closes on a touch outside.
 */
public class DSPopupWindow extends PopupWindow {

    private final Context context;
    private final FrameLayout container;

    public DSPopupWindow(Context context) {
        super(context);
        this.context = context;
        container = new FrameLayout(context);
        container.setBackgroundColor(0xFFFFFFFF);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public Context getContext() {
        return context;
    }

    /** The view shown inside the panel; replaces the one set before. */
    public void setFloatView(View view) {
        container.removeAllViews();
        if (view != null) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the panel under the anchor. With matchAnchorWidth the panel is as wide as the anchor,
     * otherwise as wide as its content.
     */
    public void show(View anchor, boolean matchAnchorWidth) {
        if (anchor == null || isShowing()) {
            return;
        }
        setWidth(matchAnchorWidth ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }
}
