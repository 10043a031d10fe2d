package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import java.util.Iterator;
import java.util.Map;

/**
 * Header helpers over the name-to-value maps of the network layer. Names match case-insensitively.
 */
final class HttpHeaders {

    private HttpHeaders() {
    }

    /**
     * Sets the header, replacing a value stored under the same name in any case.
     */
    static void addHeader(Map<String, String> headers, String name, String value) {
        if (headers == null || name == null) return;
        removeHeader(headers, name);
        headers.put(name, value);
    }

    static void removeHeader(Map<String, String> headers, String name) {
        if (headers == null || name == null) return;
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            if (name.equalsIgnoreCase(it.next().getKey())) it.remove();
        }
    }

    static String getHeader(Map<String, String> headers, String name) {
        if (headers == null || name == null) return null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /**
     * The Content-Length header as a number, or -1 when absent or not a number.
     */
    static long contentLength(Map<String, String> headers) {
        String value = getHeader(headers, "Content-Length");
        if (value == null) return -1;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
