/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.dianping.locationservice.impl286.util;

import android.content.Context;

/**
 * 常用函数类，包括dp转px等
 */
public class CommonUtil {


    @Deprecated
    public static int dip2px(Context context, float dpValue) {
        // With no context, the dp value is truncated as if the density were 1.
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 3dp at density 1.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }


}
