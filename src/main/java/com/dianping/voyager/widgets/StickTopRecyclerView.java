package com.dianping.voyager.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.agentsdk.pagecontainer.FirstItemScrollListener;
import com.dianping.agentsdk.pagecontainer.OnTopViewLayoutChangeListener;
import com.dianping.agentsdk.pagecontainer.SetTopParams;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;

/**
 * A list with one cell that sticks to the top. The cell sits in a placeholder (EmptyView) inside
 * the list; once the placeholder scrolls above the pin line, the cell moves to the container's
 * overlay and a spacer (ActualEmptyView) keeps its height in the list, and back again.
 */
public class StickTopRecyclerView extends PageContainerRecyclerView {

    /** Status values passed to OnTopViewLayoutChangeListener. */
    public static final int STATUS_TOP = 0;
    public static final int STATUS_FOLLOW = 1;

    /** Holds the sticky cell while it scrolls with the list. */
    public static class EmptyView extends LinearLayout {
        public EmptyView(Context context) {
            this(context, null);
        }

        public EmptyView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(VERTICAL);
        }
    }

    /** Keeps the sticky cell's height in whichever parent the cell has left. */
    public static class ActualEmptyView extends View {
        public ActualEmptyView(Context context) {
            this(context, null);
        }

        public ActualEmptyView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /** Offset of the list inside its container (for example while pulled down), added to the pin line. */
    protected int mTopMargin;

    private FirstItemScrollListener firstItemScrollListener;
    private OnTopViewLayoutChangeListener topViewLayoutChangeListener;
    private FrameLayout topContainer;
    private View topView;
    private EmptyView topEmptyView;
    private ActualEmptyView topSpacer;
    private int topViewMargin;
    private boolean pinned;

    public StickTopRecyclerView(Context context) {
        this(context, null);
    }

    public StickTopRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkTopView();
                if (firstItemScrollListener != null) {
                    LayoutManager layoutManager = getLayoutManager();
                    boolean isFirst = layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0;
                    firstItemScrollListener.onScrollChanged(dx, dy, isFirst);
                }
            }
        });
    }

    public void setFirstItemScrollListener(FirstItemScrollListener firstItemScrollListener) {
        this.firstItemScrollListener = firstItemScrollListener;
    }

    public void setOnTopViewLayoutChangeListener(OnTopViewLayoutChangeListener onTopViewLayoutChangeListener) {
        this.topViewLayoutChangeListener = onTopViewLayoutChangeListener;
    }

    /** Called with the list's offset inside its container; re-checks the sticky cell. */
    public void setRecyclerViewScrollChanged(int topMargin) {
        mTopMargin = topMargin;
        checkTopView();
    }

    public EmptyView setTopView(FrameLayout containerLayout, View newTopView) {
        return setTopView(containerLayout, newTopView, null);
    }

    /**
     * Makes newTopView the sticky cell, pinned in containerLayout. Returns the placeholder that
     * the caller puts into the list.
     */
    public EmptyView setTopView(FrameLayout containerLayout, View newTopView, SetTopParams setTopParams) {
        if (topView != null && topView.getParent() instanceof ViewGroup) {
            ((ViewGroup) topView.getParent()).removeView(topView);
        }
        if (topSpacer != null && topSpacer.getParent() instanceof ViewGroup) {
            ((ViewGroup) topSpacer.getParent()).removeView(topSpacer);
        }
        topContainer = containerLayout;
        topView = newTopView;
        topViewMargin = setTopParams != null ? setTopParams.marginTopHeight : 0;
        pinned = false;
        topEmptyView = new EmptyView(getContext());
        topEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        topEmptyView.addView(newTopView);
        topSpacer = new ActualEmptyView(getContext());
        return topEmptyView;
    }

    public void updateSetTopParams(View topView, SetTopParams setTopParams) {
        if (topView == this.topView && setTopParams != null) {
            topViewMargin = setTopParams.marginTopHeight;
            if (pinned && topView.getParent() == topContainer) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
                params.topMargin = topViewMargin;
                topView.setLayoutParams(params);
            }
            checkTopView();
        }
    }

    /** Whether the view is the registered sticky cell. */
    public boolean isTop(View topView) {
        return topView != null && topView == this.topView;
    }

    /** Pins the cell once its placeholder's top reaches the pin line, and releases it below. */
    private void checkTopView() {
        if (topView == null || topContainer == null || topEmptyView.getParent() != this) {
            return;
        }
        boolean shouldPin = mTopMargin + topEmptyView.getTop() <= topViewMargin;
        if (shouldPin == pinned) {
            return;
        }
        pinned = shouldPin;
        int height = topView.getHeight();
        ((ViewGroup) topView.getParent()).removeView(topView);
        if (topSpacer.getParent() instanceof ViewGroup) {
            ((ViewGroup) topSpacer.getParent()).removeView(topSpacer);
        }
        if (pinned) {
            topEmptyView.addView(topSpacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = topViewMargin;
            topContainer.addView(topView, params);
            if (topViewLayoutChangeListener != null) {
                topViewLayoutChangeListener.onLayoutLocationChangeListener(topView, getChildAdapterPosition(topEmptyView),
                        STATUS_TOP, params);
            }
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            topEmptyView.addView(topView, params);
            if (topViewLayoutChangeListener != null) {
                topViewLayoutChangeListener.onLayoutLocationChangeListener(topView, getChildAdapterPosition(topEmptyView),
                        STATUS_FOLLOW, params);
            }
        }
    }
}
