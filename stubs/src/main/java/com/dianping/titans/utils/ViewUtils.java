// Stand-in for the Titans web container's view helpers.
package com.dianping.titans.utils;

import android.content.Context;

public class ViewUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
