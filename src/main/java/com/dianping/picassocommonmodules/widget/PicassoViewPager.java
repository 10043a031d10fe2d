/*
 * Adds a vertical paging mode and a scroll lock to the support ViewPager. For vertical mode, a
 * page transformer moves each page along Y instead of X, and swapXY remaps touch coordinates so
 * the base class's horizontal drag logic follows vertical finger motion. The direction comes from
 * the pcm_direction XML attribute or setDirection. Both choose the transformer through init. Touch
 * handling first checks disableScroll and whether there is any page. It then uses accumulated drag
 * distances to decide whether to intercept, and logs any exception from the base class instead of
 * crashing.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.picassocommonmodules.R;

public class PicassoViewPager extends ViewPager {

    /**
     * When true, both touch methods return false at once, so the pager neither intercepts nor
     * pages.
     */
    private boolean disableScroll = false;

    /**
     * Pixel margin by which one axis's accumulated travel must exceed the other's before a move is
     * claimed early.
     */
    private static final int TouchSlop = 16;

    private int direction;//滚动的方向
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Running totals of absolute finger travel per axis since ACTION_DOWN, and the last seen
     * coordinates used to add each step.
     */
    float xDistance, yDistance, xLast, yLast;


    public PicassoViewPager(Context context) {
        super(context);
        init();
    }

    public PicassoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIsVertical(attrs, 0);
        init();
    }

    public PicassoViewPager(Context context, AttributeSet attrs, int defStyle) {
        // Reads the direction attribute before init so the transformer matches it; without
        // attributes the direction stays HORIZONTAL.
        super(context, attrs);
        initIsVertical(attrs, defStyle);
        init();
    }

    private void initIsVertical(AttributeSet attrs, int defStyle) {
        // Falls back to HORIZONTAL when the attribute is absent; the TypedArray is recycled right
        // after the single read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PicassoCommonModules_PicassoViewPager, defStyle, 0);
        direction = a.getInt(R.styleable.PicassoCommonModules_PicassoViewPager_pcm_direction, HORIZONTAL);
        a.recycle();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // Re-runs init so the page transformer follows the new direction at once.
        init();
    }

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }


    private void init() {

        // Horizontal mode clears any transformer, leaving the default X movement. Any other value,
        // not only VERTICAL, installs the vertical transformer.
        if (direction == HORIZONTAL) {
            setPageTransformer(true, null);
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }


    // 将触摸坐标的 x、y 按视图尺寸互换，使纵向滑动被当作横向滑动处理
    private MotionEvent swapXY(MotionEvent ev) {
        // Maps each axis proportionally onto the other and mutates the passed event. For example,
        // on a 1080x1920 view, (270, 1440) becomes (1440/1920·1080, 270/1080·1920) = (810, 480).
        // Applying it twice returns the original point.
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // Pages more than one page away are hidden. Visible pages get translationX =
            // −width·position, which cancels the pager's own horizontal offset, and translationY =
            // position·height. For example, position 0.5 on a 1080x1920 page gives X −540 and Y
            // 960.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) { // 正在翻转
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // 超出范围
                view.setAlpha(0);
            }
        }

    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean reValue = true;
        if (disableScroll) {
            return false;
        }
        // With no child views on the first item there is nothing to page, so touches pass through
        // untouched.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets both totals, so the distance comparison always covers
                    // only the current gesture.
                    yDistance = xDistance = 0f;
                    xLast = ev.getX();
                    yLast = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float curX = ev.getX();
                    final float curY = ev.getY();
                    xDistance += Math.abs(curX - xLast);
                    yDistance += Math.abs(curY - yLast);
                    xLast = curX;
                    yLast = curY;
                    // Claims the gesture early when travel is clearly along the paging axis. For
                    // example, in vertical mode, x 5 and y 30 differ by 25 > 16, so the method
                    // returns true without consulting the base class.
                    if (direction == VERTICAL) {
                        if (xDistance < yDistance && Math.abs(xDistance - yDistance) > TouchSlop) {
                            return reValue;
                        }
                    } else {
                        if (xDistance > yDistance && Math.abs(xDistance - yDistance) > TouchSlop) {
                            return reValue;
                        }
                    }

            }
            if (direction == VERTICAL) {
                // The base class sees swapped coordinates. The second swapXY swaps them back so
                // the event reaches children with its real location.
                reValue = super.onInterceptTouchEvent(swapXY(ev));
                swapXY(ev);
            } else {
                reValue = super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            int countPage;
            if (getAdapter() != null) {
                countPage = getAdapter().getCount();
            } else {
                // −1 in the log marks that no adapter was set.
                countPage = -1;
            }
            NovaCodeLog.e(PicassoViewPager.class, e + " :getCurrentItem() = " + getCurrentItem() + ",getChildCount() = " + getChildCount() + ",adaptercount = " + countPage);
            // After a failure the event is not intercepted, leaving it to the children.
            reValue = false;
        }
        return reValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean reValue = false;
        if (disableScroll) {
            return reValue;
        }
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return reValue;
        }
        try {
            if (direction == VERTICAL) {
                // Only the swapped event is passed on here; returning false when scrolling is
                // disabled or the pager is empty leaves the touch unconsumed.
                reValue = super.onTouchEvent(swapXY(ev));
            } else {
                reValue = super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            int countPage = -1;
            if (getAdapter() != null) {
                countPage = getAdapter().getCount();
            }
            NovaCodeLog.e(PicassoViewPager.class, e + " :getCurrentItem() = " + getCurrentItem() + ",getChildCount() = " + getChildCount() + ",adaptercount = " + countPage);
        }
        return reValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Exceptions from the base measure pass are logged and swallowed, so the view keeps
            // whatever measured size was set before the failure.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            NovaCodeLog.e(PicassoViewPager.class, e + "");
        }
    }

}
