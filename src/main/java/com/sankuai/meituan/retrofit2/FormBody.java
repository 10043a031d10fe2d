/*
 * A request body with fixed bytes for form posts. The Builder URL-encodes each name and value as
 * it is added and keeps the order of adds. build() joins the pairs with "&" and converts the text
 * to UTF-8 once, so contentLength and writeTo always report and write the same bytes.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A form-urlencoded body: name=value pairs joined with "&", encoded as UTF-8.
 */
public final class FormBody extends RequestBody {
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Fixed at build time; every writeTo writes the same bytes.
     */
    private final byte[] content;

    private FormBody(byte[] content) {
        this.content = content;
    }

    @Override
    public String contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() {
        // Exact byte count; an empty form gives 0.
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    public static final class Builder {
        private final List<String> pairs = new ArrayList<>();

        public Builder add(String name, String value) {
            // Encoding happens here, so add("a b", "x&y") stores "a+b=x%26y"; URLEncoder turns a
            // space into "+".
            pairs.add(encode(name) + "=" + encode(value));
            return this;
        }

        public FormBody build() {
            StringBuilder sb = new StringBuilder();
            for (String pair : pairs) {
                // The separator goes only between pairs: two pairs give "a=1&b=2", and a builder
                // with no pairs gives an empty body.
                if (sb.length() > 0) sb.append('&');
                sb.append(pair);
            }
            try {
                return new FormBody(sb.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch cannot be
                // reached.
                throw new AssertionError(e);
            }
        }

        private static String encode(String s) {
            try {
                // A null name or value becomes empty, so add("k", null) yields "k=".
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }
}
