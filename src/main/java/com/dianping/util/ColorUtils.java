package com.dianping.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * True when Color.parseColor accepts the string, e.g. "#ff6633" or "red".
     */
    public static boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
