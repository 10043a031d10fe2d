package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

/**
 * What one verification request carries between its screens: the page data, the verification
 * types it offers, the one chosen and the listener of the outcome.
 */
public class CallerPackage {
    public YodaResult yodaResult;
    public IFragmentSwitchListener yodaListener;
    /**
     * Built from the page data's "type" when the package is stored in Global.
     */
    public TypeChecker typeChecker;
    public int originListIndex;
}
