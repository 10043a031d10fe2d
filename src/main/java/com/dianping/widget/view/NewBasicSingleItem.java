package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.BasicSingleItem;

/**
 * The table row of com.dianping.widget under the name of the statistics rows' base.
 */
public class NewBasicSingleItem extends BasicSingleItem {

    public NewBasicSingleItem(Context context) {
        super(context);
    }

    public NewBasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
