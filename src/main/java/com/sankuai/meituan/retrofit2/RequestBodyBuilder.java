/*
 * Wraps a byte array in a RequestBody whose content length is the array length and which writes
 * all the bytes in one call.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds request bodies from bytes.
 */
public final class RequestBodyBuilder {

    private RequestBodyBuilder() {
    }

    public static RequestBody build(final byte[] content, final String contentType) {
        // A null array fails here rather than when the body is written; the array is captured, not
        // copied, so later changes to it show in the body.
        if (content == null) throw new NullPointerException("content == null");
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }
}
