/*
 * A ViewPager that, once setVertical(true) is called, installs a vertical page transformer and
 * feeds ViewPager's horizontal gesture logic touch events whose X and Y have been swapped in
 * proportion to its size. In horizontal mode, events pass through unchanged.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dianping.picassomodule.widget.scroll.transformer.VerticalPagerTransformer;

/**
 * 支持横向滑动和纵向滑动的ViewPager
 */
public class DirectionalViewPager extends ViewPager {

    boolean isVertical = false;

    public DirectionalViewPager(Context context) {
        this(context, null);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
        if (isVertical)
            this.setPageTransformer(false, new VerticalPagerTransformer());
    }

    /**
     * Each coordinate is rescaled to the other axis's length. For example, in a 1080x1920 view, a
     * touch at (0, 1920) becomes (1080, 0). The event is modified in place, and applying the swap
     * twice restores the original.
     */
    private MotionEvent swapTouchEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();


        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isVertical) {
            // Ancestors are asked not to intercept, so a vertically scrolling parent cannot take
            // over the gesture.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
            boolean intercept = super.onInterceptTouchEvent(swapTouchEvent(ev));
            // Swapping back restores the original coordinates, because the same event object is
            // still dispatched afterwards.
            swapTouchEvent(ev);
            return intercept;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isVertical) {
            return super.onTouchEvent(swapTouchEvent(ev));
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
