/*
 * Offers static prefix tests for URL-like strings. Every method returns false for null or empty
 * input instead of throwing.
 */
package com.dianping.nvnetwork.util;

import android.text.TextUtils;

public class UtilTool {

    private static final String HTTPS = "https://";

    private static final String httpProtocol = "http://";

    public static boolean isHttps(String item) {
        boolean isHttps = false;

        if (!TextUtils.isEmpty(item) && item.startsWith(HTTPS)) {
            isHttps = true;
        }

        return isHttps;
    }

    public static boolean isHttpProtocol(String item) {
        boolean isHttps = false;

        if (!TextUtils.isEmpty(item)
                && (item.startsWith(HTTPS) || item.startsWith(httpProtocol))) {
            isHttps = true;
        }

        return isHttps;
    }

    public static boolean isEqualWith(String str, String prefix) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(prefix))
            return false;
        String sub = str.length() > prefix.length() ? str.substring(0, prefix.length()) : str;
        return sub.equalsIgnoreCase(prefix);
    }
}
