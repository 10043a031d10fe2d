package com.sankuai.xm.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

/**
 * 链接文本的判断
 */
public class StringUtils {

    /**
     * True for a web address with or without a scheme, such as "example.com/a" or
     * "https://example.com".
     */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * True when the text already starts with "http://" or "https://", in any case.
     */
    public static boolean startWithHttp(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
