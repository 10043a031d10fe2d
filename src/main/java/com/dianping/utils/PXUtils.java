/*
 * Converts between dp, sp and pixels using the density factors of the context's display metrics.
 */
package com.dianping.utils;

import android.content.Context;

/**
 * Conversions between dp, sp and pixels for the screen of the context.
 */
public class PXUtils {

    private PXUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10.3 dp at density 2.0 is 20.6 + 0.5 = 21.1, giving
        // 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font size setting.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
