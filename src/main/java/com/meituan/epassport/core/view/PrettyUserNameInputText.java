/*
 * A user-name input using the poplist_item row layout. Internal drop-down requests go to
 * showDropDownExternal, which opens the list only when the right-side icon is visible and the list
 * has entries.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.R;

public class PrettyUserNameInputText extends UserNameInputText {

    public PrettyUserNameInputText(Context context) {
        super(context);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initPopWindowLayout() {
        popupListWindowManager.initSelf(this, list, R.layout.poplist_item);
    }

    @Override
    protected void showDropDownInternal() {
        // Both internal and external requests pass through the same visibility and empty-list
        // check.
        showDropDownExternal();
    }

    @Override
    protected void showDropDownExternal() {
        // 若有下拉框，显示
        if (isDrawableVisibility() && !isListEmpty()) {
            popupListWindowManager.showListPopupWindow(true);
        }
    }
}
