/*
 * Adds the shared parameters to an OkHttp request before chain.proceed, running headers, then
 * query, then body. Query parameters are added through HttpUrl.Builder, so OkHttp encodes them.
 * Body parameters are added only to POST bodies whose media subtype is x-www-form-urlencoded. For
 * those, the old body is turned into UTF-8 text, the form-encoded new pairs are appended, and the
 * body is replaced.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import okio.Buffer;

final class OkHttpInterceptor {
    private Request mRequest;
    private InterceptorHandler.InjectedData mInjectedData;

    /**
     * Each step reads and replaces mRequest, so the later steps build on the headers and URL set
     * by the earlier ones.
     */
    Response inject(com.squareup.okhttp.Interceptor.Chain chain, InterceptorHandler.InjectedData injectedData)
            throws IOException {
        mInjectedData = injectedData;
        mRequest = chain.request();
        injectHeader();
        injectQueryParams();
        injectBody();
        return chain.proceed(mRequest);
    }

    private void injectHeader() {
        if (mInjectedData.headerParamMap.size() > 0) {
            Request.Builder builder = mRequest.newBuilder();
            for (Map.Entry<String, String> entry : mInjectedData.headerParamMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            mRequest = builder.build();
        }
    }

    private void injectQueryParams() {
        if (mInjectedData.queryParamMap.size() > 0) {
            // addQueryParameter appends and encodes each pair, so existing query parameters are
            // kept and values with special characters are escaped.
            HttpUrl.Builder builder = mRequest.httpUrl().newBuilder();
            for (Map.Entry<String, String> entry : mInjectedData.queryParamMap.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            mRequest = mRequest.newBuilder().url(builder.build()).build();
        }
    }

    private void injectBody() {
        if (mInjectedData.bodyParamsMap.size() > 0 && canInjectIntoBody(mRequest)) {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : mInjectedData.bodyParamsMap.entrySet()) {
                formEncodingBuilder.add(entry.getKey(), entry.getValue());
            }
            String postBodyString = bodyToString(mRequest.body());
            // Both sides come from OkHttp's form encoding, so joining them with "&" gives a valid
            // form body: "a=1" plus "b=2" becomes "a=1&b=2".
            postBodyString += ((postBodyString.length() > 0) ? "&" : "") + bodyToString(formEncodingBuilder.build());
            // post() sets the new body with an explicit UTF-8 form media type in place of the old
            // body's type.
            mRequest = mRequest.newBuilder()
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), postBodyString))
                    .build();
        }
    }

    /**
     * Requires a method equal to exactly "POST" and a media subtype equal to
     * x-www-form-urlencoded, ignoring case. Any other request keeps its body as it was.
     */
    private boolean canInjectIntoBody(Request request) {
        if (request != null && TextUtils.equals(request.method(), "POST")) {
            RequestBody body = request.body();
            if (body != null) {
                MediaType mediaType = body.contentType();
                if (mediaType != null && mediaType.subtype() != null) {
                    return TextUtils.equals(mediaType.subtype().toLowerCase(), "x-www-form-urlencoded");
                }
            }
        }
        return false;
    }

    /**
     * A null body, or a write that throws IOException, gives an empty string. That leaves only the
     * added pairs in the new body.
     */
    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
                return buffer.readUtf8();
            }
        } catch (final IOException e) {
        }

        return "";
    }
}
