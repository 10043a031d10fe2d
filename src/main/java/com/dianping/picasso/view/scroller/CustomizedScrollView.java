/*
 * Builds a view that scrolls on both axes by nesting a HorizontalScrollView inside this vertical
 * NestedScrollView, with a FrameLayout inside that to hold content, reached through getChildFrame.
 * Scroll events from either layer are merged into one OnScrollChangeListener signal that carries
 * both offsets and names this outer view as the source. The fields mOldScrollX and mOldScrollY
 * carry each axis's last offset between the two onScrollChanged overrides, so a move on one axis
 * can still report where the other axis sits.
 */
package com.dianping.picasso.view.scroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class CustomizedScrollView extends NestedScrollView {
    /**
     * Single listener slot, replaced on each set; it is notified before every listener in the
     * list.
     */
    private NestedScrollView.OnScrollChangeListener mOnScrollChangeListener;
    /**
     * Created on the first add and null until then, which is why both dispatch paths check it.
     */
    private List<NestedScrollView.OnScrollChangeListener> mOnScrollChangeListeners;
    private final HorizontalScrollView mHorizontalScrollView;
    private final FrameLayout mFrameLayout;
    /**
     * Last horizontal offset, written by the inner view and passed as the old x when a vertical
     * move is reported.
     */
    private int mOldScrollX = 0;
    /**
     * Last vertical offset, written by this view and passed as the old y when a horizontal move is
     * reported.
     */
    private int mOldScrollY = 0;

    public CustomizedScrollView(Context context) {
        super(context);
        // Fill viewport so the horizontal layer is stretched to at least this view's height even
        // when the content is short.
        this.setFillViewport(true);
        mHorizontalScrollView = new HorizontalScrollView(context) {

            @SuppressLint("NewApi")
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Recorded before notifying so that later vertical events report this value as the
                // old x.
                mOldScrollX = l;

                if (mOnScrollChangeListener != null) {
                    // Only x moved here, so y is reported as the current scrollY and as the last
                    // recorded vertical offset for both new and old.
                    mOnScrollChangeListener.onScrollChange(CustomizedScrollView.this, l, CustomizedScrollView.this.getScrollY(), oldl, mOldScrollY);
                }

                if (mOnScrollChangeListeners != null) {
                    for (NestedScrollView.OnScrollChangeListener listener : mOnScrollChangeListeners) {
                        listener.onScrollChange(CustomizedScrollView.this, l, CustomizedScrollView.this.getScrollY(), oldl, mOldScrollY);
                    }
                }
            }
        };
        this.addView(mHorizontalScrollView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mFrameLayout = new FrameLayout(context);
        // WRAP_CONTENT on both axes lets the frame grow past the viewport, which is what gives
        // each scroller room to move.
        mHorizontalScrollView.addView(mFrameLayout, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressLint("NewApi")
    public void setScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }

    @SuppressLint("NewApi")
    public void addScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
        if (mOnScrollChangeListeners == null) {
            mOnScrollChangeListeners = new ArrayList<>();
        }
        mOnScrollChangeListeners.add(listener);
    }

    public void removeScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
        if (mOnScrollChangeListeners != null) {
            mOnScrollChangeListeners.remove(listener);
        }
    }

    /**
     * 是否显示滚动指示条
     * @param isShow true:显示
     */
    public void showIndicator(boolean isShow) {
        // Set on both layers, since each draws its own bars.
        this.setHorizontalScrollBarEnabled(isShow);
        this.setVerticalScrollBarEnabled(isShow);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(isShow);
        mHorizontalScrollView.setVerticalScrollBarEnabled(isShow);
    }

    public FrameLayout getChildFrame() {
        return mFrameLayout;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mOldScrollY = t;

        if (mOnScrollChangeListener != null) {
            // x comes from the inner view and old x from mOldScrollX, which the inner view sets on
            // every horizontal move, so x is reported as unchanged.
            mOnScrollChangeListener.onScrollChange(CustomizedScrollView.this, mHorizontalScrollView.getScrollX(), t, mOldScrollX, oldt);
        }

        if (mOnScrollChangeListeners != null) {
            for (OnScrollChangeListener listener : mOnScrollChangeListeners) {
                listener.onScrollChange(CustomizedScrollView.this, mHorizontalScrollView.getScrollX(), t, mOldScrollX, oldt);
            }
        }
    }

    /**
     * An axis is scrolled only for a positive offset; zero or negative leaves it where it is. Both
     * scrolls are posted so they run after pending layout, once the content has a size, e.g. (0,
     * 300) posts only scrollTo(0, 300) on this view.
     */
    public void setContentOffset(final int contentOffsetX, final int contentOffsetY) {
        if (contentOffsetY > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    // x stays 0 because this outer view scrolls only vertically; the horizontal
                    // position belongs to the inner view.
                    scrollTo(0, contentOffsetY);
                }
            });

        }

        if (contentOffsetX > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    mHorizontalScrollView.scrollTo(contentOffsetX, 0);
                }
            });

        }
    }
}
