/*
 * Static helpers for the proxy: buffer argument checks, UTF-8 form encoding of a url into a
 * request path and back, MD5 file names, and closing streams while ignoring errors.
 */
package com.dianping.videoview.cache;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Helpers of the proxy cache: buffer checks, url coding and cache file names.
 */
class ProxyCacheUtils {

    static void assertBuffer(byte[] buffer, long offset, int length) {
        Preconditions.checkNotNull(buffer);
        Preconditions.checkArgument(offset >= 0, "Data offset must be positive!");
        // length may equal buffer.length but not exceed it, and 0 is allowed.
        Preconditions.checkArgument(length >= 0 && length <= buffer.length, "Length must be in range [0..buffer.length]");
    }

    static String encode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this wrapper is not expected to run.
            throw new RuntimeException("Error encoding url", e);
        }
    }

    static String decode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }

    static String computeMD5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest yields a
                // 32-character name.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Both a missing MD5 algorithm and an encoding failure surface as this unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
