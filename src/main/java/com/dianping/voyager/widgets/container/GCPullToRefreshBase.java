/*
 * A pull-to-refresh container that moves itself rather than its child. onInterceptTouchEvent
 * watches each gesture and sets mBeingDragged and mPullingDown once the finger passes the touch
 * slop in a direction the mode and the child allow. onTouchEvent then scrolls the container by the
 * finger's distance from the down point, divided by FRICTION. On release it either holds the
 * header open and calls the listener, or snaps back. smoothScrollTo animates both outcomes.
 * mRefreshing blocks all touch handling until onRefreshComplete clears it.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.widget.listview.ListViewHeader;

/**
 * A vertical container around a scrolling view (the refreshable view) that can be pulled past its
 * top (or bottom) to refresh. While pulled, the container itself scrolls by half the finger's
 * way and the header loading view comes into sight above the refreshable view. Released beyond the
 * header's height, it stays open and tells its OnRefreshListener until onRefreshComplete().
 */
public abstract class GCPullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Decides which directions may start a drag; with DISABLED both touch methods return false, so
     * events go straight to the child.
     */
    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(GCPullToRefreshBase<V> refreshView);
    }

    /**
     * The divisor between finger travel and container scroll: a finger moving 120 px down scrolls
     * the container to -60.
     */
    private static final float FRICTION = 2.0f;

    protected T mRefreshableView;
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private View mHeaderLoadingView;
    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * Set only on a release past the header height and cleared only by onRefreshComplete; while it
     * is true no new pull can start.
     */
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullingDown;
    private float mLastMotionY;
    private float mInitialMotionY;
    /**
     * Final, so each constructor sets it before calling init.
     */
    private final int mTouchSlop;

    public GCPullToRefreshBase(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, null);
    }

    public GCPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs);
    }

    public GCPullToRefreshBase(Context context, Mode mode) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMode = mode;
        init(context, null);
    }

    /**
     * For a refreshable view made by the caller: the subclass keeps the view and then calls
     * init, which asks createRefreshableView for it.
     */
    public GCPullToRefreshBase(Context context, T refreshableView) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void init(Context context, AttributeSet attrs) {
        // Vertical orientation is what places the header, added at index 0, directly above the
        // refreshable view.
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the refreshable view shows its very end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Puts the view shown above the refreshable view while pulling down. */
    public void setHeaderLoadingView(View headerLoadingView) {
        // A replaced header is removed first, so only one header sits at index 0.
        if (mHeaderLoadingView != null) {
            removeView(mHeaderLoadingView);
        }
        mHeaderLoadingView = headerLoadingView;
        if (headerLoadingView == null) {
            return;
        }
        // Measured before the header is attached, using the unspecified spec in getHeaderHeight.
        int height = getHeaderHeight();
        if (headerLoadingView instanceof ListViewHeader) {
            // A list header starts collapsed; here it is always shown at full height.
            ((ListViewHeader) headerLoadingView).setVisibleHeight(height);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The negative top margin hides the header just above the top edge; a scroll of -height
        // brings it fully into sight.
        params.topMargin = -height;
        addView(headerLoadingView, 0, params);
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Closes the header after a refresh. */
    public void onRefreshComplete() {
        mRefreshing = false;
        if (mHeaderLoadingView instanceof ListViewHeader) {
            ((ListViewHeader) mHeaderLoadingView).reset();
        }
        smoothScrollTo(0);
    }

    /**
     * The header's natural height, or 60 dp when there is no header or it measures 0 (120 px at
     * density 2). It is measured again on every call, including each move event.
     */
    private int getHeaderHeight() {
        if (mHeaderLoadingView == null) {
            return (int) (60 * getResources().getDisplayMetrics().density);
        }
        mHeaderLoadingView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mHeaderLoadingView.getMeasuredHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts undragged; mInitialMotionY stays at this point, so the later
                // scroll includes the slop distance too.
                mLastMotionY = mInitialMotionY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastMotionY;
                // With a slop of 16 px, a 20 px move down while the child is at its top and
                // pull-down is allowed starts a drag.
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.canPullDown() && isReadyForPullDown()) {
                        mBeingDragged = true;
                        mPullingDown = true;
                    } else if (dy < 0 && mMode.canPullUp() && isReadyForPullUp()) {
                        mBeingDragged = true;
                        mPullingDown = false;
                    }
                    // The reference point moves even when no drag started, so the next slop check
                    // is measured from here.
                    mLastMotionY = event.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the remaining events of the gesture away from the child and sends
        // them to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                // Claiming the down keeps the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    mLastMotionY = event.getY();
                    float pulled = (mInitialMotionY - mLastMotionY) / FRICTION;
                    // Clamped to the pull's own side: if the finger goes back past the down point,
                    // the scroll stays at 0 and does not cross to the other side.
                    int scroll = mPullingDown ? Math.min(0, Math.round(pulled)) : Math.max(0, Math.round(pulled));
                    scrollTo(0, scroll);
                    if (mPullingDown && mHeaderLoadingView instanceof ListViewHeader) {
                        ListViewHeader header = (ListViewHeader) mHeaderLoadingView;
                        // The share of the header in sight. With a header of 120 px, a scroll of
                        // -90 gives 0.75 and state 0; at -120 the share reaches 1 and the state
                        // becomes 3.
                        float scale = (float) -scroll / getHeaderHeight();
                        header.onPullImpl(scale);
                        header.setState(scale >= 1f ? 3 : 0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    int headerHeight = getHeaderHeight();
                    // Without a listener a release always snaps back, however far the pull went.
                    if (Math.abs(getScrollY()) >= headerHeight && mOnRefreshListener != null) {
                        mRefreshing = true;
                        if (mHeaderLoadingView instanceof ListViewHeader) {
                            ((ListViewHeader) mHeaderLoadingView).setState(2);
                        }
                        // The scroll settles at exactly the header height, so the header stays
                        // fully shown during the refresh. The listener is called right away,
                        // before the animation ends.
                        smoothScrollTo(mPullingDown ? -headerHeight : headerHeight);
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Linear animation from the current scroll to y over 200 ms, re-posted about every 16 ms.
     * Going from -150 to 0, the frame at 100 ms has done = 0.5 and scrolls to -75.
     */
    private void smoothScrollTo(final int y) {
        final int startY = getScrollY();
        final long start = System.currentTimeMillis();
        final long duration = 200;
        post(new Runnable() {
            @Override
            public void run() {
                float done = Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
                // done is capped at 1, so the last frame lands exactly on y and stops re-posting.
                scrollTo(0, Math.round(startY + (y - startY) * done));
                if (done < 1f) {
                    postDelayed(this, 16);
                }
            }
        });
    }
}
