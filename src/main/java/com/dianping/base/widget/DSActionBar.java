/*
 * A horizontal bar built in code with two parts. A weighted title area takes all the width left
 * over, and a wrap-content action strip sits on the right. The title area is a FrameLayout holding
 * a vertical title and sub title pair, which setCustomTitleView can replace wholesale. Actions are
 * TextViews found again by their tag, so adding a tag twice replaces the earlier action.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action bar of the older pages: a title (or a custom title view) with a sub title, and text
 * actions on the right found by tag.
 */
public class DSActionBar extends LinearLayout {

    /**
     * Holds the title block or a custom title view, and is emptied by setCustomTitleView.
     */
    private final FrameLayout titleContainer;
    private final TextView titleView;
    private final TextView subTitleView;
    private final LinearLayout titleLayout;
    private final LinearLayout actionContainer;

    public DSActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleContainer = new FrameLayout(context);
        // Width 0 with weight 1 gives the title all the space the actions leave, so a long title
        // shrinks instead of pushing the actions off the bar.
        addView(titleContainer, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleLayout.addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Stays hidden until setSubTitle gets non-empty text, and is hidden again for null or "".
        subTitleView.setVisibility(GONE);
        titleLayout.addView(subTitleView);
        titleContainer.addView(titleLayout);
        actionContainer = new LinearLayout(context);
        actionContainer.setOrientation(HORIZONTAL);
        addView(actionContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    /**
     * Still returns the default title view after setCustomTitleView has taken it out of the bar;
     * setTitle then changes nothing on screen.
     */
    public View getTitleView() {
        return titleView;
    }

    /**
     * Inflates the layout in the place of the title and returns it.
     */
    public View setCustomTitleView(int layoutId) {
        // Inflated with the container as parent but not attached, so the layout's own root layout
        // params are kept. The old content is removed only after inflation succeeds.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, titleContainer, false);
        titleContainer.removeAllViews();
        titleContainer.addView(view);
        return view;
    }

    /**
     * A text action on the right; an action of the same tag is replaced.
     */
    public View addAction(String title, String tag, OnClickListener listener) {
        // View.findViewWithTag returns null for a null tag, so actions added with a null tag never
        // replace each other.
        View old = actionContainer.findViewWithTag(tag);
        if (old != null) {
            actionContainer.removeView(old);
        }
        TextView action = new TextView(getContext());
        action.setText(title);
        action.setTag(tag);
        action.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        action.setPadding(padding, 0, padding, 0);
        action.setOnClickListener(listener);
        // New actions go to the right end. A replaced action also moves there rather than keeping
        // its old position.
        actionContainer.addView(action, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return action;
    }
}
