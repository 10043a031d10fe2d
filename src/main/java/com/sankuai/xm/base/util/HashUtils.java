package com.sankuai.xm.base.util;

import java.security.MessageDigest;

/**
 * Hex digests of text.
 */
public class HashUtils {

    /**
     * The lower-case hex MD5 of the UTF-8 bytes of text; "" for null.
     */
    public static String MD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
