/*
 * A vertical LinearLayout whose first child is the header, kept at height 0 when idle, and whose
 * target fills the rest with weight 1. Touch handling runs in two stages: onInterceptTouchEvent
 * watches downward moves while the target cannot scroll up and takes the gesture once it passes
 * the touch slop; onTouchEvent then sizes the header from the drag and on release either calls
 * setRefreshing(true) and onRefresh or collapses the header. While refreshing, both methods
 * decline touches until setRefreshing(false).
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: a header view above one target (the scrolling content). Pulling down
 * while the target is at its top opens the header by half the finger's way; let go past the
 * header's trigger height it refreshes (onRefresh) until setRefreshing(false), otherwise it closes.
 */
public class SuperSwipeRefreshLayout extends LinearLayout {

    /**
     * Pull distance (px, before halving) that triggers a refresh when the header has no height.
     */
    private static final int DEFAULT_TRIGGER_DP = 64;

    protected View mTarget;
    private View mHeadView;
    private OnPullRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mTargetScrollWithLayout = true;
    private boolean mBeingDragged;
    /**
     * Whether the last move was past the trigger; onPullEnable fires only when this changes, and
     * the release decides from it.
     */
    private boolean mPullEnable;
    private float mInitialY;
    private final int mTouchSlop;
    private final int mDefaultTrigger;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // DEFAULT_TRIGGER_DP scaled by density: 64px at density 1, 192px at density 3.
        mDefaultTrigger = (int) (DEFAULT_TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View child) {
        if (child == null) {
            return;
        }
        if (mHeadView != null) {
            removeView(mHeadView);
        }
        mHeadView = child;
        // Index 0 puts the header above the target; height 0 hides it until a pull.
        addView(mHeadView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Adds the scrolling content below the header.
     */
    protected void setTarget(View target) {
        mTarget = target;
        // Height 0 with weight 1 makes the target take all the height the header leaves.
        addView(target, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public View getTarget() {
        return mTarget;
    }

    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        mTargetScrollWithLayout = targetScrollWithLayout;
    }

    public boolean isTargetScrollWithLayout() {
        return mTargetScrollWithLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Refreshing holds the header open at its trigger height; false collapses it.
        setHeaderHeight(refreshing ? getTriggerDistance() : 0);
    }

    private int getTriggerDistance() {
        if (mHeadView == null) {
            return mDefaultTrigger;
        }
        // Measured with unspecified height to get the header's natural height, which is the pull
        // needed to trigger; it is remeasured on every call, and a header measuring 0 falls back
        // to the default.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mHeadView.getMeasuredHeight();
        return height > 0 ? height : mDefaultTrigger;
    }

    private void setHeaderHeight(int height) {
        if (mHeadView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mHeadView.getLayoutParams();
        params.height = Math.max(0, height);
        mHeadView.setLayoutParams(params);
    }

    private boolean canChildScrollUp() {
        // -1 asks whether the target can still scroll toward its top; for the reversed message
        // list that is toward older messages.
        return mTarget != null && ViewCompat.canScrollVertically(mTarget, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the target can still scroll up it keeps the gesture, so a pull starts only at the
        // top.
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement beyond the touch slop counts; an upward move never starts
                // a drag.
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the target, so later moves arrive in
        // onTouchEvent, still measured from the down position.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                // Consuming down keeps the rest of the gesture coming here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                // The header opens by half the finger's way: a 300px drag gives 150px.
                int distance = (int) ((ev.getY() - mInitialY) / 2);
                if (distance <= 0) {
                    // Moving back up to or above the start collapses the header.
                    setHeaderHeight(0);
                    return false;
                }
                mBeingDragged = true;
                setHeaderHeight(distance);
                // With a 120px header a 260px drag gives 130 and passes the trigger; a 200px drag
                // gives 100 and falls short.
                boolean enable = distance >= getTriggerDistance();
                if (mListener != null) {
                    mListener.onPullDistance(distance);
                    if (enable != mPullEnable) {
                        mListener.onPullEnable(enable);
                    }
                }
                mPullEnable = enable;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A refresh needs a real drag that ended past the trigger with a lift; a cancel
                // always collapses the header.
                boolean refresh = mBeingDragged && mPullEnable && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mBeingDragged = false;
                mPullEnable = false;
                if (refresh) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                return false;
            }
            default:
                return false;
        }
    }

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }
}
