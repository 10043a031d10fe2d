/*
 * Parses a colour string with a fallback: null or empty input skips parsing, and any exception
 * from Color.parseColor, such as one for an unknown format, is swallowed so the default is
 * returned.
 */
package com.sankuai.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 颜色工具
 */
public final class ColorUtils {

    /**
     * @param color        颜色
     * @param defaultColor 默认颜色
     * @return color有效返回颜色，无效则返回默认颜色
     */
    public static int parseColor(String color, int defaultColor) {
        int value = defaultColor;
        if (!TextUtils.isEmpty(color)) {
            try {
                value = Color.parseColor(color);
            } catch (Exception e) {
            }
        }
        return value;
    }

}
