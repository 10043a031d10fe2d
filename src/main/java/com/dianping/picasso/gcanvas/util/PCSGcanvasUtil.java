/*
 * Reads the display's scaled density through the window manager.
 */
package com.dianping.picasso.gcanvas.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PCSGcanvasUtil {
    public static float getScaledDensity(Context context) {
        // FIXME: javascript中非字体的情况，scaledDensity如何获取
        if (context == null) {
            // Without a context, 1.0f is returned, so values are not scaled.
            return 1.0f;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.scaledDensity;
    }
}
