/*
 * Two static helpers that share no state: one Base64-encodes the UTF-8 bytes of a string with no
 * line breaks, and the other hashes request params into a lowercase hex SHA-1 signature.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Packs the behaviour data for the verification requests: the data as Base64 ("_token") and a
 * SHA-1 signature over the sorted request params ("sign").
 */
public class EncryptTool {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String encrypt(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Copying the params into a TreeMap sorts them by key, so the signature does not
            // depend on map order: {b=2, a=1} becomes "a=1&b=2&", trailing ampersand included.
            // Null params hash the empty string.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(sb.toString().getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two hex digits, so SHA-1's 20 bytes give 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
