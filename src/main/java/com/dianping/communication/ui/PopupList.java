/*
 * Builds a row of white text items on a rounded dark background and shows it as a focusable popup,
 * centred across a raw screen point and sitting just above it. The listener can veto showing it,
 * and it is told the context view, that view's position and the tapped index. Tapping an item or
 * calling hidePopupListWindow dismisses the popup and clears mPopupWindow, the one window this
 * object holds.
 */
package com.dianping.communication.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Small dark popup of text actions (e.g. "复制") shown above a point of a long-pressed view.
 */
public class PopupList {

    private final Context mContext;
    private PopupWindow mPopupWindow;

    public PopupList(Context context) {
        mContext = context;
    }

    /**
     * @param x raw screen x of the popup's center
     * @param y raw screen y the popup stands above
     */
    public void showPopupListWindow(final View contextView, final int contextPosition, float x, float y,
                                    List<String> items, final PopupListListener listener) {
        // A null or empty list shows nothing and leaves any popup already on screen as it is.
        if (items == null || items.isEmpty()) {
            return;
        }
        // A false from showPopupList cancels the popup; contextView is passed for both view
        // arguments. With no listener the popup always shows.
        if (listener != null && !listener.showPopupList(contextView, contextView, contextPosition)) {
            return;
        }
        // Closes any earlier popup so that only one is held at a time.
        hidePopupListWindow();
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(4 * density);
        content.setBackgroundDrawable(background);
        int padding = (int) (12 * density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView item = new TextView(mContext);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPopupListClick(contextView, contextPosition, position);
                    }
                    hidePopupListWindow();
                }
            });
            content.addView(item);
        }
        // Measured here so the offsets below know the content's size before any layout pass.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        // For x 500, y 800 and content measured at 200 by 60 px, left is 400 and top is 740: the
        // popup is centred on x with its bottom edge at y.
        mPopupWindow.showAtLocation(contextView, Gravity.NO_GRAVITY,
                (int) (x - content.getMeasuredWidth() / 2f), (int) (y - content.getMeasuredHeight()));
    }

    public void hidePopupListWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Cleared even when the popup was not showing, so the next call starts fresh.
        mPopupWindow = null;
    }

    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }
}
