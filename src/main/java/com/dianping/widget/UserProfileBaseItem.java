/*
 * Abstract base for profile rows: subclasses supply a title and control a red mark, set with a
 * flag and an optional string, and queried for visibility.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.view.NovaLinearLayout;

public abstract class UserProfileBaseItem extends NovaLinearLayout{

    public UserProfileBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract String getTitle();
    public abstract void setRedAlert(boolean flag, String str);
    public abstract boolean isRedMarkVisible();
}
