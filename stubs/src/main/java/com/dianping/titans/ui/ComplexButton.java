// Stand-in for the Titans web container's title bar button: a text button with an optional icon.
package com.dianping.titans.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ComplexButton extends TextView {

    public interface PerformClickListener {
        void onPerformClick(View v);
    }

    private PerformClickListener mPerformClickListener;

    public ComplexButton(Context context) {
        this(context, null);
    }

    public ComplexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (44 * context.getResources().getDisplayMetrics().density));
    }

    public void setPerformClickListener(PerformClickListener listener) {
        mPerformClickListener = listener;
    }

    @Override
    public boolean performClick() {
        if (mPerformClickListener != null) {
            mPerformClickListener.onPerformClick(this);
        }
        return super.performClick();
    }

    /**
     * Shows text, or the icon with the given resource id (-1 or 0 for none); with neither and no
     * listener the button is hidden.
     */
    public void setFallbackUi(String text, int iconId, View.OnClickListener listener, boolean enable) {
        Drawable icon = null;
        if (iconId > 0) {
            try {
                icon = getResources().getDrawable(iconId);
            } catch (Exception e) {
                icon = null;
            }
        }
        setText(TextUtils.isEmpty(text) ? "" : text);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        setOnClickListener(listener);
        setEnabled(enable);
        setVisibility(TextUtils.isEmpty(text) && icon == null && listener == null ? GONE : VISIBLE);
    }
}
