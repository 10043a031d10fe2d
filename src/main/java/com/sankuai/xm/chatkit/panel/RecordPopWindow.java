/*
 * A frame that inflates its own layout in every constructor and acts as a pop-up by switching its
 * visibility. show and hide check isShowing first, so repeated calls do nothing. isShowing counts
 * only VISIBLE, so an INVISIBLE window is treated as hidden, and hide leaves it INVISIBLE.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.sankuai.xm.chatkit.R;

public class RecordPopWindow extends FrameLayout {
    public RecordPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPopWindow(Context context) {
        super(context);
        init();
    }

    public RecordPopWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void hide() {
        if (isShowing()) {
            setVisibility(GONE);
        }
    }

    public void show() {
        if (!isShowing()) {
            setVisibility(VISIBLE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true places the inflated content directly inside this frame.
        inflater.inflate(R.layout.xmui_record_pop_window, this ,true);
    }
}
