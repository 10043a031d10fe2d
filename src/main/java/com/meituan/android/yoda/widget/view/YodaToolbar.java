/*
 * A toolbar whose title can be sent to a TextView supplied by an ICreator. Once one is set,
 * setTitle writes to that view and getTitle reads from it, and the toolbar's own title is left
 * untouched. Without one, both methods behave as in Toolbar.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meituan.android.yoda.interfaces.ICreator;

public class YodaToolbar extends Toolbar {
    private ICreator<TextView> mInterceptor;

    public YodaToolbar(Context context) {
        super(context);
    }

    public YodaToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YodaToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The creator is asked for its target on every title read and write, not once here.
     */
    public YodaToolbar incerpect(ICreator<TextView> interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mInterceptor != null) {
            // A null title clears the interceptor's TextView, as it does the toolbar's own title.
            mInterceptor.getTarget().setText(title != null ? title.toString() : null);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public CharSequence getTitle() {
        // Reads back the TextView's current text, so it returns whatever setTitle last wrote
        // there.
        return mInterceptor != null ? mInterceptor.getTarget().getText() : super.getTitle();
    }
}
