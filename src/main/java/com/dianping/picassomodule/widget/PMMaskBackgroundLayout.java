/*
 * Sizes every child to the measured height of the second child, so a layer in the first position
 * takes the same height as the content above it. The layout's own size stays as FrameLayout
 * measured it.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PMMaskBackgroundLayout extends FrameLayout {

    public PMMaskBackgroundLayout(Context context) {
        super(context);
    }

    public PMMaskBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PMMaskBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring everything first makes the second child's natural height available below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childContentHeight = 0;

        // the content height is taken from the second child
        if (getChildCount() > 1) {
            final View child = getChildAt(1);
            childContentHeight = child.getMeasuredHeight();
        }

        // With fewer than two children the height stays 0, so every child is remeasured with an
        // EXACTLY 0 height spec.
        int suggestedHeight = MeasureSpec.makeMeasureSpec(childContentHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Only the children are remeasured; setMeasuredDimension is not called again.
            measureChild(child, widthMeasureSpec, suggestedHeight);
        }
    }
}
