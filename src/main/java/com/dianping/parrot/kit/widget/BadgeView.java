/*
 * A TextView styled entirely in code as an unread badge, with sizes given in dp scaled by screen
 * density and text in sp.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread count badge: white text on a red pill.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFF4B10);
        // The radius is half the 18dp minimum height, so a one-digit badge is a circle and a
        // longer count becomes a pill.
        background.setCornerRadius(9 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int padding = (int) (5 * density);
        // Padding is horizontal only, so the minimum sets the height while wider counts grow
        // sideways.
        setPadding(padding, 0, padding, 0);
    }
}
