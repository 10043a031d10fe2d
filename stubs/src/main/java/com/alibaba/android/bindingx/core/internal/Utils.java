// Stand-in for the BindingX expression engine: its small map and rotation helpers.
package com.alibaba.android.bindingx.core.internal;

import java.util.Map;

public class Utils {

    /** The value under key as a string, or null when absent. */
    public static String getStringValue(Map<String, Object> map, String key) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The rotation in degrees folded into [0, 360). */
    public static double normalizeRotation(double degrees) {
        double r = degrees % 360;
        return r < 0 ? r + 360 : r;
    }
}
