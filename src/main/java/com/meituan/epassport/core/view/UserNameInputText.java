/*
 * An input for a user name that offers names stored by BizPersistUtil.getHistoryList as a
 * drop-down. The right-side icon is shown only when that history is non-empty. The history is read
 * again each time before the drop-down opens, so names added since init appear.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.core.view.basis.PopWindowInputText;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.List;

public class UserNameInputText extends PopWindowInputText {

    public UserNameInputText(Context context) {
        super(context);
    }

    public UserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserNameInputText(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        List<String> histories = BizPersistUtil.getHistoryList(getContext());
        // 调整右侧的下拉框图片
        boolean hasHistory = histories != null && !histories.isEmpty();
        // Visibility is set before super.init runs, from the same null-and-empty check that guards
        // attaching the list.
        setRightCompoundDrawableVisibility(hasHistory);

        super.init();

        if (hasHistory) {
            attachDataSource(histories);
        }
    }

    @Override
    protected void preShowDropDown() {
        List<String> histories = BizPersistUtil.getHistoryList(getContext());
        // The list is reloaded on every opening; unlike init, this path attaches it without a null
        // or empty check.
        attachDataSource(histories);
    }
}
