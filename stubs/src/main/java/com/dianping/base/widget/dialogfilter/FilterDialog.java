// Stand-in for the base widget library's drop-down filter dialog: the filter view under an anchor view on a dimmed background; a tap outside closes it.
package com.dianping.base.widget.dialogfilter;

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

public class FilterDialog extends Dialog {

    public interface OnFilterListener {
        void onFilter(FilterDialog dlg, Object item);
    }

    protected OnFilterListener listener;
    private final FrameLayout rootView;

    public FilterDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(0x80000000);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
    }

    /** Puts the view shown at the top of the dialog. */
    public void setFilterView(View view) {
        rootView.removeAllViews();
        // Taps on the filter view itself do not reach the background.
        view.setClickable(true);
        rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog just below the anchor view, over the rest of the screen. */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.y = location[1] + anchor.getHeight();
        getWindow().setAttributes(params);
        show();
    }

    public void closeDialog() {
        dismiss();
    }
}
