/*
 * Abstract RelativeLayout base for panels that render a value of type T through show, and that may
 * hold an EditText bound by setBindEditText for subclasses to use.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

public abstract class BaseTabHost<T> extends RelativeLayout {

    /**
     * Null until setBindEditText is called, so subclasses must allow for a missing field.
     */
    protected EditText mBindEditText;

    public BaseTabHost(Context context) {
        super(context);
    }

    public BaseTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBindEditText(EditText editText) {
        mBindEditText = editText;
    }

    public abstract void show(T ts);
}
