package com.dianping.titans.service;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON, hashing and MIME helpers of the offline layer.
 */
class Util {

    static String toJsonString(Object object) {
        return GsonProvider.getGson().toJson(object);
    }

    /**
     * null for empty or malformed text.
     */
    static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of text as 32 lowercase hex digits ("" for null), fit for a file name.
     */
    static String getUrlMD5Safe(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    static void closeCloseable(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The MIME type of a URL by its file extension; "text/html" when unknown.
     */
    static String getDefaultMime(String url) {
        String mime = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            if ("js".equalsIgnoreCase(extension)) {
                mime = "application/javascript";
            } else if ("css".equalsIgnoreCase(extension)) {
                mime = "text/css";
            } else {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return TextUtils.isEmpty(mime) ? "text/html" : mime;
    }

    /**
     * Headers served with a resource from the cache: its content type and leave to be read by any
     * page.
     */
    static Map<String, String> getDefaultHeaders(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", getDefaultMime(url));
        headers.put("Access-Control-Allow-Origin", "*");
        return headers;
    }
}
