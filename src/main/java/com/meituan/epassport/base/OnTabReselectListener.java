package com.meituan.epassport.base;

/**
 * A tab fragment told when its tab, already current, is tapped again.
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
