/*
 * A FragmentTabHost with only the code and layout-inflation constructors, so it can be declared in
 * XML.
 */
package com.meituan.epassport.base;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The fragment tab host of BaseTabActivity's layout.
 */
public class SimpleFragmentTabHost extends FragmentTabHost {

    public SimpleFragmentTabHost(Context context) {
        super(context);
    }

    public SimpleFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
