/*
 * Converts pixel values to dp using the display density.
 */
package com.soldedor.ad.util;

import android.content.Context;

/**
 * 工具类
 */
public class MidasTools {
    /**
     * px转dp
     *
     * @param pxValue 像素值
     * @return context为空时返回取整后的pxValue
     */
    public static int px2dip(Context context, float pxValue) {
        if (context == null) {
            return (int) pxValue;
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds to nearest for non-negative input: 45px at
            // density 2.0 gives 22.5 + 0.5 = 23.
            return (int) (pxValue / scale + 0.5f);
        }
    }

}
