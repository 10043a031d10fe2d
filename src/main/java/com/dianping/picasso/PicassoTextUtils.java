package com.dianping.picasso;

import android.content.Context;

/**
 * Size conversions for text layout; compat mode scales to a 375dp-wide screen.
 */
public class PicassoTextUtils {

    public static float px2dip(Context context, float px, boolean compat) {
        if (compat) {
            return px * 375f / context.getResources().getDisplayMetrics().widthPixels;
        }
        return px / context.getResources().getDisplayMetrics().density;
    }
}
