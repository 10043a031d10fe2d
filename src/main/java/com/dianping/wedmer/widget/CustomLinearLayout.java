package com.dianping.wedmer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a page that hears the soft keyboard: a height that shrinks by more than a quarter
 * of the screen means the keyboard is shown, growing back means it is hidden.
 */
public class CustomLinearLayout extends LinearLayout {

    public interface OnKeyboardChangedListener {
        void onKeyboardChanged(boolean shown);
    }

    private OnKeyboardChangedListener listener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardChangedListener(OnKeyboardChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            listener.onKeyboardChanged(true);
        } else if (h - oldh > threshold) {
            listener.onKeyboardChanged(false);
        }
    }
}
