package com.dianping.utils;

import android.text.TextUtils;

/**
 * Parts of a url by position: "https://m.example.com:80/a/b?x=1" gives the domain
 * "https://m.example.com:80" (getUrlWithoutQuery) and the host "m.example.com:80"
 * (getUrlWithoutQueryAndScheme). An empty url gives "".
 */
public class DPDomainUtils {

    private DPDomainUtils() {
    }

    /**
     * The scheme and host of the url, without its path and query.
     */
    public static String getUrlWithoutQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int start = url.indexOf("://");
        int hostStart = start < 0 ? 0 : start + 3;
        int end = hostEnd(url, hostStart);
        return url.substring(0, end);
    }

    /**
     * The host (with its port, if any) of the url.
     */
    public static String getUrlWithoutQueryAndScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int start = url.indexOf("://");
        int hostStart = start < 0 ? 0 : start + 3;
        return url.substring(hostStart, hostEnd(url, hostStart));
    }

    private static int hostEnd(String url, int from) {
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, from);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return end;
    }
}
