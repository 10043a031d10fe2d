/*
 * An AppCompatCheckBox with its three standard constructors and no behaviour of its own, so it can
 * be used from code or from XML layouts.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The check box of the v2 login tabs.
 */
public class SimpleCheckbox extends AppCompatCheckBox {

    public SimpleCheckbox(Context context) {
        super(context);
    }

    public SimpleCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
