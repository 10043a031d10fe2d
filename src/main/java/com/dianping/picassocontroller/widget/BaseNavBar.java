/*
 * A navigation bar with a left item row, a centered title, a right item row and a back button. The
 * back button finishes the hosting Activity. The setters rebuild each area from NavItemArgument
 * data and request a layout. Every layout pass then calls updateTitleMargins, which hides the
 * title or pads it based on the measured side widths. Hidden state is just the view's visibility.
 */
package com.dianping.picassocontroller.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;
import com.dianping.picassocontroller.module.NavigatorModule;

public class BaseNavBar extends FrameLayout implements INavBar {

    /**
     * Filled only by setLeftItems; its width and left edge feed the title padding calculation.
     */
    private ViewGroup mLeftContainer;
    private ViewGroup mRightContainer;
    /**
     * The title view whose text is measured, and whose padding is rewritten on every layout pass.
     */
    private NavigationItemView mTitleContainer;

    public BaseNavBar(@NonNull Context context) {
        this(context, null);
    }

    public BaseNavBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseNavBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Runs from the three-argument constructor, which the other two delegate to, so all three
     * fields are bound before any setter can be called.
     */
    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.pcs_navigator, this);
        mTitleContainer = (NavigationItemView) findViewById(R.id.title_container);
        mLeftContainer = (ViewGroup) findViewById(R.id.left_container);
        mRightContainer = (ViewGroup) findViewById(R.id.right_container);

        findViewById(R.id.tv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only acts when the context is an Activity; with any other
                // context the click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    @Override
    public boolean isHidden() {
        // Both INVISIBLE and GONE count as hidden, though setHidden only ever uses GONE.
        return getVisibility() != VISIBLE;
    }

    @Override
    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * Example: the containers span 400 px, the left row is 60 and the right row is 100, so
     * requiredSpace is 100 and 200 px is left for a centered title. A 150 px title gets padding
     * 100/100 and stays truly centered. A 250 px title gets padding 60/100 and fills the gap
     * off-center. If 60 + 100 were over 400, the title would be hidden. Any exception is printed
     * and swallowed so layout carries on.
     */
    private void updateTitleMargins() {
        try {
            int remainSpace = mRightContainer.getRight() - mLeftContainer.getLeft();
            int leftSpace = mLeftContainer.getWidth();
            int rightSpace = mRightContainer.getWidth();
            int requiredSpace = Math.max(leftSpace, rightSpace);
            if (leftSpace + rightSpace > remainSpace) {
                mTitleContainer.setVisibility(GONE);
            } else {
                mTitleContainer.setVisibility(VISIBLE);
                StaticLayout layout = new StaticLayout(mTitleContainer.getText(), mTitleContainer.getTextPaint(), Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1.0f, .0f, false);
                float titleWidth = 0;
                if (layout.getLineCount() > 0) {
                    titleWidth = layout.getLineWidth(0);
                }
                // Equal padding on both sides, using the wider side, only when the title still
                // fits between them; otherwise each side's own width is used.
                if (remainSpace - requiredSpace * 2 >= titleWidth) {
                    mTitleContainer.setPadding(requiredSpace, 0, requiredSpace, 0);
                } else {
                    mTitleContainer.setPadding(leftSpace, 0, rightSpace, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(NavigatorModule.NavItemArgument title, OnClickListener listener) {
        mTitleContainer.bindModel(title);
        mTitleContainer.setOnClickListener(listener);
        // The new layout pass reaches onLayout, which recomputes the title padding for the new
        // content.
        requestLayout();
    }

    @Override
    public void setRightItems(NavigatorModule.NavItemArgument[] items, OnClickListener listener) {
        // Cleared first, so a null or empty array just leaves this side empty.
        mRightContainer.removeAllViews();
        if (items == null || items.length == 0) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = PicassoUtils.dip2px(getContext(), 8f);
        // Items are added in reverse, so the last array element becomes the first child. The tag
        // keeps the original array index, so the shared listener can tell which item was clicked.
        // All items share one params object with an 8 dp left margin.
        for (int i = items.length - 1; i >= 0; i--) {
            NavigationItemView itemView = new NavigationItemView(getContext());
            itemView.setOnClickListener(listener);
            itemView.setTag(R.id.id_picasso_index, i);
            itemView.bindModel(items[i]);
            mRightContainer.addView(itemView, params);
        }
        requestLayout();
    }

    @Override
    public void setLeftItems(NavigatorModule.NavItemArgument[] items, OnClickListener listener) {
        mLeftContainer.removeAllViews();
        if (items == null || items.length == 0) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = PicassoUtils.dip2px(getContext(), 8f);
        // Same reverse order, index tag and shared 8 dp params as setRightItems, applied to the
        // left container.
        for (int i = items.length - 1; i >= 0; i--) {
            NavigationItemView itemView = new NavigationItemView(getContext());
            itemView.setOnClickListener(listener);
            itemView.setTag(R.id.id_picasso_index, i);
            itemView.bindModel(items[i]);
            mLeftContainer.addView(itemView, params);
        }
        requestLayout();
    }

    @Override
    public void setShadowColor(int color) {
        View shadowView = findViewById(R.id.iv_title_shadow);
        shadowView.setBackgroundColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super so the containers already have this pass's widths and edges when the
        // title padding is derived.
        updateTitleMargins();
    }
}
