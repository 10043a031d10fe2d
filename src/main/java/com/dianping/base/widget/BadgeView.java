/*
 * A TextView badge. Every constructor styles it as white 10sp text centred on a red rounded
 * background. The constructor taking a target also moves the badge into the target's layout.
 * attachTo swaps the target for a FrameLayout at the same index with the target's layout params,
 * puts the target inside it and lays the badge over it. show and hide only toggle visibility.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red badge with a count or a dot. Made for a target view, it puts itself over the target's
 * top right corner (the target is wrapped in a FrameLayout in its place) and starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        this(context, (AttributeSet) null);
        if (target != null) {
            attachTo(target);
        }
    }

    private void init() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFF3B30);
        // A radius far larger than the badge's height makes it a pill, or a circle for a single
        // digit.
        background.setCornerRadius(100);
        setBackgroundDrawable(background);
    }

    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target not yet in a layout gets no badge; the badge then has no parent and never
        // appears.
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target is removed before the container is added at its old index, so the container
        // takes exactly the target's place among its siblings.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        container.addView(target);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        container.addView(this, lp);
        // Only a badge attached this way starts hidden; one built by the other constructors stays
        // visible.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
