package com.sankuai.xm.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat kit's link text view under the UI package's name, used by the long text viewer.
 */
public class LinkTextView extends com.sankuai.xm.chatkit.widget.LinkTextView {

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
