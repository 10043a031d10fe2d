/*
 * Shows one navigation item's title on a single centred line, in the item's own colour and size.
 */
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.module.NavigatorModule;

/**
 * One item of the navigation bar: the title of its NavItemArgument in its colour and size.
 */
public class NavigationItemView extends TextView {

    public NavigationItemView(Context context) {
        this(context, null);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    public TextPaint getTextPaint() {
        return getPaint();
    }

    public void bindModel(NavigatorModule.NavItemArgument model) {
        // A null model only clears the text; the colour and size stay as last bound.
        if (model == null) {
            setText(null);
            return;
        }
        setText(model.title);
        // A colour that PicassoUtils rejects falls back to black, and a size of zero or less falls
        // back to 16dp.
        setTextColor(PicassoUtils.isValidColor(model.titleColor) ? Color.parseColor(model.titleColor) : Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, model.titleSize > 0 ? (float) model.titleSize : 16);
    }
}
