/*
 * A RecyclerView that swaps its own visibility with a separate empty view whenever its adapter has
 * zero items. An observer on the current adapter re-runs checkIfEmpty after changes, inserts and
 * removals, and setAdapter and setEmptyView also run it directly. While the list is empty, the
 * empty view must be a TextView. It shows a loading text until setHasLoadFinish marks loading as
 * done, and after that it shows the stored finish tip.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Decides whether checkIfEmpty shows the loading text or loadFinishTips.
     */
    private boolean hasLoadFinish = false;

    private String loadFinishTips = "暂无相关数据,点击重试";

    public static final String loadEmptyTips = "暂无相关数据,点击重试";
    public static final String loadFailedTips = "加载失败，点击重试";

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A check runs only after full changes, inserts and removals.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the adapter currently
        // shown can toggle visibility.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
        // An empty view that already has a parent stays where it is. Otherwise it is added to this
        // list's parent, so the list must already be attached for the view to appear.
        if( emptyView.getParent() == null) {
            ViewParent vp = getParent();

            if(vp instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                ViewGroup parent = (ViewGroup) getParent();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parent.addView(emptyView,params);
            } else if(getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                parent.addView(emptyView);
            }
        }
    }

    void checkIfEmpty() {
        // If either the empty view or the adapter is missing, nothing changes and the list keeps
        // its current visibility.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            // For example, an adapter with 0 items makes the empty view VISIBLE and the list GONE,
            // and an adapter with 3 items reverses that.
            setVisibility(emptyViewVisible ? GONE : VISIBLE);

            if (getAdapter().getItemCount() == 0) {

                if (hasLoadFinish)
                    ((TextView) emptyView).setText(loadFinishTips);
                else
                    ((TextView) emptyView).setText("正在加载中...");
            }
        }
    }

    public boolean isHasLoadFinish() {
        return hasLoadFinish;
    }

    /**
     * This only stores the state. The text changes on the next checkIfEmpty, for example when the
     * adapter next notifies a change.
     */
    public void setHasLoadFinish(boolean hasLoadFinish, String loadFinishTips) {
        this.hasLoadFinish = hasLoadFinish;
        this.loadFinishTips = loadFinishTips;
    }
}
