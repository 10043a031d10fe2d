/*
 * Shows a clear icon as the end compound drawable whenever the field holds text, and empties the
 * field when an up-touch lands on that icon. The constructor builds the icon once, and a text
 * watcher re-evaluates it on every change. onTouchEvent reads the end drawable slot that the
 * watcher sets to decide whether a tap clears the text.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An edit text with a clear button at its end, shown while it holds text.
 */
public class ClearEditText extends EditText {

    private final Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 18dp square in pixels, e.g. 54px at density 3; onTouchEvent uses this width as the tap
        // zone.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        // Called before the watcher exists, so text already set by the super constructor from the
        // layout attributes shows the icon.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearButton() {
        // Start, top and bottom drawables are kept; only slot 2 (end) is switched between the icon
        // and null.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap zone is the icon width left of the right padding, e.g. width 400, padding 20, icon
        // 54: x above 326 clears; a null end slot means no text, so touches pass on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // setText fires the watcher, which drops the icon; returning true keeps the normal
            // touch handling from running.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
