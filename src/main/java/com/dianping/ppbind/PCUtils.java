package com.dianping.ppbind;

import android.content.Context;

/**
 * Unit conversion between script units (dip) and device pixels for the binding module.
 */
public class PCUtils {

    public static double dip2px(Context context, double dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static double px2dip(Context context, double px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
