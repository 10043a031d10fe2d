/*
 * Lays out a horizontal row of five child views built in code, in the order icon, title, sub
 * title, count, arrow. The title takes the free width, so the other parts sit at the right end;
 * the icon starts gone and the count is shown only while it has text. Callers fill the row through
 * the setters, and the title can also come from the item_title attribute in XML.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;

/**
 * One row of a table: an optional icon, the title, the sub title on the right, a count and an
 * arrow.
 */
public class BasicSingleItem extends LinearLayout {

    /**
     * Protected so subclasses such as BasicItem can change a part after the base setter has run.
     */
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView subTitleView;
    protected final TextView countView;
    protected final ImageView indicatorView;

    public BasicSingleItem(Context context) {
        this(context, null);
    }

    public BasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are dp times density; at density 3 the padding is 45 px, the row at least 144 px
        // tall and the icon 72 px square.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (48 * density));
        setBackgroundColor(0xFFFFFFFF);

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        int iconSize = (int) (24 * density);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = (int) (10 * density);
        addView(iconView, iconLp);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setSingleLine(true);
        // Zero width with weight 1 lets the title fill what the sub title, count and arrow leave,
        // so a long title is the part that gets clipped.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        subTitleView = new TextView(context);
        subTitleView.setTextColor(0xFF999999);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subTitleView.setSingleLine(true);
        addView(subTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        countView = new TextView(context);
        countView.setTextColor(0xFFFF5F7E);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams countLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countLp.leftMargin = (int) (6 * density);
        addView(countView, countLp);

        indicatorView = new ImageView(context);
        indicatorView.setImageResource(android.R.drawable.ic_media_play);
        int arrow = (int) (12 * density);
        LayoutParams arrowLp = new LayoutParams(arrow, arrow);
        arrowLp.leftMargin = (int) (6 * density);
        addView(indicatorView, arrowLp);

        // Read after every child exists, since setTitle writes into titleView; recycle returns the
        // array for reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BasicSingleItem);
        setTitle(a.getString(R.styleable.BasicSingleItem_item_title));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** The title's text size in pixels. */
    public void setTitleSize(int px) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
    }

    public CharSequence getSubTitle() {
        return subTitleView.getText();
    }

    /**
     * An empty count hides it.
     */
    public void setCount(CharSequence count) {
        countView.setText(count);
        // Only null or empty hides it: setCount("0") still shows a 0.
        countView.setVisibility(TextUtils.isEmpty(count) ? GONE : VISIBLE);
    }

    public View getCountView() {
        return countView;
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        // Resource id 0 is taken as no icon and hides the view.
        iconView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setIconSize(int width, int height) {
        // The cast holds because the icon was added with LinearLayout params; width and height are
        // in pixels.
        LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iconView.setLayoutParams(lp);
    }


    public void setIndicator(int resId) {
        indicatorView.setImageResource(resId);
        // The arrow drops its fixed 12 dp square for its drawable's own size but stays at least 40
        // dp wide, e.g. 120 px at density 3.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams lp = (LayoutParams) indicatorView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        indicatorView.setLayoutParams(lp);
        indicatorView.setMinimumWidth(size);
    }

    public void setIndicatorSelected(boolean selected) {
        indicatorView.setSelected(selected);
    }

    public View getIndicator() {
        return indicatorView;
    }
}
