package com.dianping.wedmer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A drop-down filter below a filter bar item: the filter view of the subclass on a dimmed
 * background. A tap outside the filter view cancels it; the choice goes to the OnFilterListener.
 */
public class FilterDialog extends Dialog {

    public interface OnFilterListener {
        void onFilter(FilterDialog dlg, Object item);
    }

    protected OnFilterListener listener;
    /**
     * The bar of the item the dialog was shown under, if any; its items are reset on cancel.
     */
    protected FilterBar filterBar;
    private Object tag;
    private final FrameLayout rootView;

    public FilterDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(0x80000000);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The parent to inflate a filter view against.
     */
    protected ViewGroup getFilterViewParent() {
        return rootView;
    }

    protected void setFilterView(View view) {
        rootView.removeAllViews();
        // Taps on the filter view itself do not reach the background.
        view.setClickable(true);
        rootView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * The bar whose items are reset when the dialog is cancelled.
     */
    public void setFilterBar(FilterBar filterBar) {
        this.filterBar = filterBar;
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Shows the dialog over the screen below the anchor view.
     */
    public void show(View anchor) {
        if (anchor != null && anchor.getParent() instanceof FilterBar) {
            filterBar = (FilterBar) anchor.getParent();
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0;
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                lp.y = location[1] + anchor.getHeight();
            }
            window.setAttributes(lp);
        }
        show();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (filterBar != null) {
            filterBar.dismiss();
        }
    }
}
