/*
 * The map is encoded once, in the constructor, into a fixed byte array. ByteArrayInputStream then
 * serves reads, mark and reset over that array.
 */
package com.dianping.nvnetwork.util;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form-urlencoded body, "k1=v1&k2=v2", built from a map. Supports mark and reset.
 */
public class FormInputStream extends ByteArrayInputStream {

    public FormInputStream(Map<String, String> form) {
        this(form, "UTF-8");
    }

    public FormInputStream(Map<String, String> form, String charset) {
        super(encode(form, charset));
    }

    private static byte[] encode(Map<String, String> form, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            if (form != null) {
                for (Map.Entry<String, String> e : form.entrySet()) {
                    // An '&' goes before every pair except the first, and pairs follow the map's
                    // iteration order.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), charset)).append('=');
                    // A null value still writes its key, so {a=null} gives "a=".
                    if (e.getValue() != null) {
                        sb.append(URLEncoder.encode(e.getValue(), charset));
                    }
                }
            }
            return sb.toString().getBytes(charset);
        } catch (Exception e) {
            // An unknown charset or a null key reaches the constructor's caller as an
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
