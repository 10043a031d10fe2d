/*
 * Sets a window's type, swapping legacy overlay types for TYPE_APPLICATION_OVERLAY on Android O
 * and later so callers can pass the legacy types on any level.
 */
package com.sankuai.common.utils;

import android.os.Build;
import android.view.WindowManager.LayoutParams;

public class WindowManagerLayoutParamsUtil {

    // From Android O on, the legacy overlay window types are mapped to TYPE_APPLICATION_OVERLAY
    public static void setType(final LayoutParams layoutParams, int type) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                && (type == LayoutParams.TYPE_SYSTEM_ALERT
                || type == LayoutParams.TYPE_PHONE
                || type == LayoutParams.TYPE_TOAST
                || type == LayoutParams.TYPE_SYSTEM_OVERLAY
                || type == LayoutParams.TYPE_PRIORITY_PHONE
                || type == LayoutParams.TYPE_SYSTEM_ERROR)) {
            type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // A null LayoutParams is ignored; other types pass through unchanged, e.g. TYPE_PHONE
        // stays as is below O.
        if (layoutParams != null) {
            layoutParams.type = type;
        }
    }
}
