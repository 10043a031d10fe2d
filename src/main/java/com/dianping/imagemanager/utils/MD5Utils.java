/*
 * Turns a string into the lowercase hex MD5 digest of its UTF-8 bytes, giving null for null input
 * or when hashing fails.
 */
package com.dianping.imagemanager.utils;

import java.security.MessageDigest;

/**
 * MD5 hex digests, used as disk cache keys.
 */
public class MD5Utils {

    public static String getStringMD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two hex digits, high nibble first; masking with 0xf drops the
                // sign bits, so a byte of -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
