/*
 * Shows every item of a ScrollAdapter in a horizontal LinearLayout inside a HorizontalScrollView,
 * followed by optional attach views at the end. setAdapter rebuilds the row, clears the exposure
 * record and posts a first-screen exposure pass. Each later scroll runs reportExposed again and
 * measures how close the row's right end is to the viewport, which switches the attach views and
 * fires the footer action. The exposed set and footerActionSent are shared between these paths, so
 * each item is reported at most once per adapter and the footer action fires once each time the
 * end is approached.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashSet;

/**
 * A horizontal row of items from an adapter, gap px apart. Items are reported when tapped and
 * when first scrolled into view; scrolling past the end by the trigger distance asks for the
 * footer action.
 */
public class ScrollView extends FrameLayout {

    public interface ScrollAdapter {
        int getCount();

        View getView(int index);
    }

    public interface OnFooterActionListener {
        void footerAction();
    }

    public interface OnItemExposedListener {
        void onItemExposed(int item);
    }

    public interface OnFirstScreenItemExposedListener {
        void onFirstScreenItemExposed(int item);
    }

    private final HorizontalScrollView scrollView;
    private final LinearLayout container;
    private ScrollAdapter adapter;
    private View normalAttachView;
    private View triggeredAttachView;
    private int gap;
    private int attachTriggerDistance;
    private OnItemClickListener onItemClickListener;
    private OnFooterActionListener onFooterActionListener;
    private OnItemExposedListener onItemExposedListener;
    private OnFirstScreenItemExposedListener onFirstScreenItemExposedListener;
    /**
     * Indices of items already reported as exposed; only setAdapter clears it.
     */
    private final HashSet<Integer> exposed = new HashSet<>();
    /**
     * Set when the footer action fires and cleared once the scroll leaves the trigger zone, so
     * staying near the end does not fire again.
     */
    private boolean footerActionSent;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                reportExposed(false);
                // Distance of the viewport's right edge past the row's end, negative while short
                // of it. For example, row 1000, viewport 400 and scroll 550 give -50, which
                // triggers when the distance is 80.
                int overscroll = l + getWidth() - container.getWidth();
                // A distance of 0 turns the trigger off. The listener is also required; without it
                // the else branch keeps the normal attach view showing.
                if (attachTriggerDistance > 0 && overscroll >= -attachTriggerDistance && onFooterActionListener != null) {
                    if (!footerActionSent) {
                        footerActionSent = true;
                        showAttachView(true);
                        onFooterActionListener.footerAction();
                    }
                } else {
                    footerActionSent = false;
                    showAttachView(false);
                }
            }
        };
        scrollView.setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ScrollAdapter adapter) {
        setAdapter(adapter, null, null);
    }

    /**
     * Items from the adapter, followed by the attach view: normalAttachView while the list is
     * short of the trigger distance from its end, triggeredAttachView once past it.
     */
    public void setAdapter(ScrollAdapter adapter, View normalAttachView, View triggeredAttachView) {
        this.adapter = adapter;
        this.normalAttachView = normalAttachView;
        this.triggeredAttachView = triggeredAttachView;
        exposed.clear();
        container.removeAllViews();
        // The gap is read here, so setGap must come before setAdapter to take effect.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View item = adapter.getView(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, index);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = i == 0 ? 0 : gap;
            container.addView(item, lp);
        }
        // The attach views come after the items, so children at or past the adapter count are
        // attach views, and reportExposed stops before them.
        addAttachView(normalAttachView);
        addAttachView(triggeredAttachView);
        showAttachView(false);
        // Posted so the first-screen pass runs after this call returns; before layout, every child
        // bound is still zero.
        post(new Runnable() {
            @Override
            public void run() {
                reportExposed(true);
            }
        });
    }

    private void addAttachView(View view) {
        if (view != null) {
            // A view can have only one parent, so it is detached from its previous one before
            // being added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void showAttachView(boolean triggered) {
        if (normalAttachView != null) {
            // The normal view is hidden only when triggered and a triggered view exists to replace
            // it.
            normalAttachView.setVisibility(triggered && triggeredAttachView != null ? GONE : VISIBLE);
        }
        if (triggeredAttachView != null) {
            triggeredAttachView.setVisibility(triggered ? VISIBLE : GONE);
        }
    }

    private void reportExposed(boolean firstScreen) {
        int left = scrollView.getScrollX();
        // The viewport in the row's coordinates, from the scroll offset to the scroll offset plus
        // the width.
        int right = left + scrollView.getWidth();
        for (int i = 0; i < adapter.getCount() && i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            // An item counts when it overlaps the viewport at all. exposed.add returns false for
            // an item already reported, so it is skipped.
            if (item.getRight() > left && item.getLeft() < right && exposed.add(i)) {
                // In the first-screen pass with no first-screen listener, the else branch reports
                // the item to onItemExposed instead.
                if (firstScreen && onFirstScreenItemExposedListener != null) {
                    onFirstScreenItemExposedListener.onFirstScreenItemExposed(i);
                } else if (onItemExposedListener != null) {
                    onItemExposedListener.onItemExposed(i);
                }
            }
        }
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setAttachTriggerDistance(int distance) {
        this.attachTriggerDistance = distance;
    }

    public void setPaddingLeftRight(int left, int right) {
        // The padding is set on the row itself, so it scrolls with the items instead of staying
        // fixed at the edges.
        container.setPadding(left, container.getPaddingTop(), right, container.getPaddingBottom());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnFooterActionListener(OnFooterActionListener listener) {
        this.onFooterActionListener = listener;
    }

    public void setOnItemExposedListener(OnItemExposedListener listener) {
        this.onItemExposedListener = listener;
    }

    public void setOnFirstScreenItemExposedListener(OnFirstScreenItemExposedListener listener) {
        this.onFirstScreenItemExposedListener = listener;
    }
}
