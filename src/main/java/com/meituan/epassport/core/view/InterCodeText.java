/*
 * A drop-down input for international dialing codes. It loads BizConstants.COUNTRY_ARRAY as its
 * list, and both a click on the field and a click on its right-side icon open the list.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.view.basis.PopWindowInputText;

import java.util.Arrays;

public class InterCodeText extends PopWindowInputText {

    public InterCodeText(Context context) {
        super(context);
    }

    public InterCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCodeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // Base setup runs first, then the country list is attached and the two click handlers are
        // set.
        super.init();

        // 国际区号
        attachDataSource(Arrays.asList(BizConstants.COUNTRY_ARRAY));
        initListener();
        setOnRightCompoundDrawableListen(view -> showDropDownExternal());
    }

    private void initListener() {
        this.setOnClickListener(view -> showDropDownExternal());
    }


}
