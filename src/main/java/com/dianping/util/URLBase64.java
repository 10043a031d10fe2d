package com.dianping.util;

/**
 * URL safe base64 under the name the account and shop configs import; the coding itself is done
 * by com.dianping.utils.URLBase64.
 */
public class URLBase64 {

    public static String encode(byte[] buf) {
        return com.dianping.utils.URLBase64.encode(buf);
    }

    public static byte[] decode(String s) {
        return com.dianping.utils.URLBase64.decode(s);
    }
}
