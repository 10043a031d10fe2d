/*
 * Reference counter: onStart runs when the count goes from 0 to 1, and onStop runs when it falls
 * back to 0. Nested increase and decrease pairs therefore start and stop the subclass only once.
 */
package com.meituan.android.common.locate.util;

public abstract class UsedCountManager {
    private int UseCount = 0;

    public abstract void onStart();

    public abstract void onStop();

    public abstract String getName();

    public int getUseCount() {
        return UseCount;
    }

    public void increase() {
        LogUtils.d(getName() + "increase");
        UseCount++;
        if (UseCount == 1) {
            LogUtils.d(getName() + "onStart");
            onStart();
        }
    }

    /**
     * When the count is already zero, returns false and changes nothing, so the count never goes
     * negative. For example, increase, decrease, decrease calls onStart and onStop once each, and
     * the last call returns false.
     */
    public boolean decrease() {
        LogUtils.d(getName() + "decrease");
        if (UseCount == 0) {
            return false;
        }
        UseCount--;
        if (UseCount == 0) {
            LogUtils.d(getName() + "onStop");
            onStop();
        }
        return true;
    }
}
