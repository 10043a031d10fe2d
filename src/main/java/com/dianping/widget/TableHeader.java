package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gap above a group of rows in a table.
 */
public class TableHeader extends View {

    public TableHeader(Context context) {
        this(context, null);
    }

    public TableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF5F5F5);
    }
}
