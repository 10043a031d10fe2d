/*
 * Turns a cache key into a fixed-length name by hashing its UTF-8 bytes with MD5. Either checked
 * exception is rethrown unchecked.
 */
package com.dianping.babel.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys as file-safe names.
 */
public class MD5 {

    /**
     * The MD5 digest of the string's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String getMD5(String key) {
        try {
            // A null key throws NullPointerException from getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high half first. Masking after the shift drops
                // the sign bits, so the byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
