package com.sankuai.xm.ui.util.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The chat list's pull-to-refresh base: the pull-to-refresh library's base view, with a refresh
 * listener that is handed this class and a test for the header being out.
 */
public abstract class PullToRefreshBase<T extends View> extends com.handmark.pulltorefresh.library.PullToRefreshBase<T> {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnRefreshListener(final OnRefreshListener<T> listener) {
        super.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    /**
     * True while a refresh pulled from the top is still running, before onRefreshComplete.
     */
    public boolean isHeaderShown() {
        return isRefreshing() && getCurrentMode().showHeaderLoadingLayout();
    }
}
