/*
 * Draws a centred horizontal row of page dots, marking the dot at the current index. Every setter
 * stores its value and rebuilds all dots, so changing several settings rebuilds the row each time.
 * Each dot is a 6dp view with the pressed or normal drawable resource when one is set, otherwise
 * an oval in the pressed or normal colour.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page, the current one highlighted. Dots are drawn in the normal and
 * pressed colours, or with the drawables given instead.
 */
public class PicassoNavigationDot extends LinearLayout {

    private int total;
    private int current;
    private int normalColor = Color.GRAY;
    private int pressedColor = Color.WHITE;
    /**
     * 0 means no resource, so the colour oval is drawn instead.
     */
    private int normalId;
    private int pressedId;

    public PicassoNavigationDot(Context context) {
        this(context, null);
    }

    public PicassoNavigationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTotalDot(int total) {
        this.total = total;
        refresh();
    }

    public void setCurrentIndex(int index) {
        this.current = index;
        refresh();
    }

    public void setDotNormalColor(int color) {
        this.normalColor = color;
        refresh();
    }

    public void setDotPressedColor(int color) {
        this.pressedColor = color;
        refresh();
    }

    public void setDotNormalId(int resId) {
        this.normalId = resId;
        refresh();
    }

    public void setDotPressedId(int resId) {
        this.pressedId = resId;
        refresh();
    }

    private void refresh() {
        removeAllViews();
        // 6dp in pixels, truncated; density 2.75 gives 16.5, so 16 px.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < total; i++) {
            View dot = new View(getContext());
            // An index outside 0 to total minus 1 highlights no dot.
            boolean selected = i == current;
            int resId = selected ? pressedId : normalId;
            if (resId != 0) {
                dot.setBackgroundResource(resId);
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(selected ? pressedColor : normalColor);
                dot.setBackground(drawable);
            }
            LayoutParams lp = new LayoutParams(size, size);
            // The gap between dots equals the dot size, and the first dot has no left margin.
            lp.leftMargin = i == 0 ? 0 : size;
            addView(dot, lp);
        }
    }
}
