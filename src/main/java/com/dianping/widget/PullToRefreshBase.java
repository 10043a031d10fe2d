/*
 * Puts a text header above a subclass-made view and grows that header as the user drags down while
 * the view shows its top. onInterceptTouchEvent decides when a drag starts, sharing initialY,
 * lastY and dragging with onTouchEvent. onTouchEvent sizes the header to half the drag and, on
 * release, either enters refreshing or collapses. While refreshing, touches pass through until
 * onRefreshComplete clears the state; setRefreshing enters that state without the listener.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down from its top: a header above the refreshable view shows
 * "下拉刷新" while pulling, "松开刷新" past the threshold and "正在刷新..." until
 * onRefreshComplete(). The listener hears the release past the threshold.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * No pulling.
         */
        DISABLED,
        /**
         * Pulling down from the top refreshes.
         */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The header grows by the drag divided by this, e.g. a 200px drag opens 100px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final TextView headerView;
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float lastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60dp in pixels, e.g. 180px at density 3; both the release distance and the height of the
        // refreshing header.
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(0xFF999999);
        headerView.setHeight(threshold);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
        // Starts collapsed and gone. createRefreshableView runs after this inside the base
        // constructor, so a subclass's own field initializers have not run yet when it is called.
        setHeaderHeight(0);
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 fills whatever the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * The view inside, made once by the subclass.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its top, so a pull down starts a refresh.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header without calling the listener.
     */
    public void setRefreshing() {
        refreshing = true;
        headerView.setText("正在刷新...");
        setHeaderHeight(threshold);
    }

    public void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        // Negative drags clamp to 0, and a height of 0 or less hides the header.
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
        headerView.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No drag can start while refreshing, so a second refresh can't begin before
        // onRefreshComplete.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset per gesture; initialY stays the origin of every later distance.
                initialY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // Only a downward move past the slop counts, and only when the view shows its top;
                // returning true from then on takes the rest of the gesture from the child.
                if (dy > touchSlop && isReadyForPull()) {
                    lastY = event.getY();
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                // Measured from initialY, so the slop distance counts too: with threshold 180, a
                // drag of 360px shows 松开刷新.
                int pulled = (int) ((lastY - initialY) / FRICTION);
                headerView.setText(pulled >= threshold ? "松开刷新" : "下拉刷新");
                setHeaderHeight(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Uses the last move position; with threshold 180 at least 360px of drag is
                // needed, and a CANCEL past the threshold refreshes as an UP does.
                if ((lastY - initialY) / FRICTION >= threshold) {
                    // The header stays at threshold height until onRefreshComplete.
                    setRefreshing();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                // Any other action is consumed while dragging.
                return true;
        }
    }
}
