package com.sankuai.meituan.android.knb.util;

import android.text.TextUtils;

/**
 * URL text helpers of the offline cache.
 */
public class UriUtil {

    /**
     * The URL without "?query" and "#fragment".
     */
    public static String clearQueryAndFragment(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The URL without its "scheme:" and the slashes after it: "https://a.b/c" gives "a.b/c".
     */
    public static String clearScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int index = url.indexOf("://");
        if (index >= 0) {
            return url.substring(index + 3);
        }
        return url;
    }
}
