/*
 * Converts between dp, sp and pixels and reads the screen size in pixels. Every method reads the
 * context's current DisplayMetrics on each call, so results follow the density of that context's
 * resources.
 */
package com.dianping.util;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {

    /**
     * Rounds to the nearest pixel: 10dp at density 1.5 gives 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Adds 0.5 before the int cast, so positive values round to the nearest dp: 15px at density
     * 1.5 gives 10.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Unlike the dp methods, this returns an unrounded float, and applyDimension scales by the
     * font-scaled density rather than plain density.
     */
    public static float sp2px(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
