/*
 * Turns a retrofit2 Request into an nvnetwork Request. It copies the URL and method, and it copies
 * the headers into a map, except the "post-fail-over" header, which sets a builder flag instead.
 * It then adds headers taken from the body: the content type and either a length or chunked
 * encoding. Finally it writes the whole body into memory and sets those bytes as the builder's
 * input.
 */
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * convert retrofit2.Request to DpRequest
 */
class DpRequestConverter {

    /**
     * convert retrofit2.Request to DpRequest
     *
     * @param retrofitRequest request
     * @return DpRequest
     * @throws IOException I/O error.
     */
    public static Request convert(com.sankuai.meituan.retrofit2.Request retrofitRequest) throws IOException {
        Request.Builder builder = new Request.Builder().url(retrofitRequest.url()).method(retrofitRequest.method());
        HashMap<String, String> headers = new HashMap<>();
        List<Header> headerList = retrofitRequest.headers();
        if (headerList != null && headerList.size() > 0) {
            for (Header header : headerList) {
                // This header is consumed here and never sent; only the exact value "true" turns
                // the flag on, and any other value is dropped.
                if ("post-fail-over".equals(header.getName())) {
                    if ("true".equals(header.getValue())) {
                        builder.isPostFailOver(true);
                    }
                } else {
                    HttpHeaders.addHeader(headers, header.getName(), header.getValue());
                }
            }
        }
        RequestBody requestBody = retrofitRequest.body();
        if (requestBody != null) {
            String contentType = requestBody.contentType();
            // Skipped when the body reports a null or empty content type.
            if (!TextUtils.isEmpty(contentType)) {
                HttpHeaders.addHeader(headers, "Content-Type", contentType);
            }
            long contentLength = requestBody.contentLength();
            // A length of -1 means unknown, so chunked encoding is declared and any
            // caller-supplied Content-Length is removed. Otherwise, for example, a length of 42
            // adds Content-Length "42" and removes Transfer-Encoding, so the two headers are never
            // both set from here.
            if (contentLength == -1) {
                HttpHeaders.addHeader(headers, "Transfer-Encoding", "chunked");
                HttpHeaders.removeHeader(headers, "Content-Length");
            } else {
                HttpHeaders.addHeader(headers, "Content-Length", Long.toString(contentLength));
                HttpHeaders.removeHeader(headers, "Transfer-Encoding");
            }
            // The full body is buffered as a byte array. An IOException thrown by writeTo
            // propagates out of convert.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            requestBody.writeTo(output);
            ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
            builder.input(input);
        }
        // The headers are attached only after the body step, so the body-derived headers are
        // included; a request without a body carries only the copied headers.
        return builder.headers(headers).build();
    }

}
