/*
 * Adds the shared parameters to a request for the com.sankuai retrofit2 stack. The steps run in
 * order on the mRequest field: headers, then query, then body. Each step replaces mRequest with a
 * rebuilt copy, and the final request is passed to chain.proceed. Query parameters are added to
 * the URL as plain text without encoding. Body parameters are added only to POST form bodies, by
 * turning the old body into a string and appending to it.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

final class MTRetrofitInterceptor {
    private Request mRequest;
    private InterceptorHandler.InjectedData mInjectedData;

    /**
     * Stores the data and request in fields so the three private steps can read and replace them.
     * The steps must run in this order before proceed.
     */
    RawResponse inject(com.sankuai.meituan.retrofit2.Interceptor.Chain chain,
            InterceptorHandler.InjectedData injectedData) throws IOException {
        mInjectedData = injectedData;
        mRequest = chain.request();
        injectHeaders();
        injectQueryParams();
        injectBody();
        return chain.proceed(mRequest);
    }

    private void injectHeaders() {
        if (mInjectedData.headerParamMap.size() > 0) {
            Request.Builder builder = mRequest.newBuilder();
            for (Map.Entry<String, String> entry : mInjectedData.headerParamMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue()).build();
            }
            mRequest = builder.build();
        }
    }

    private void injectQueryParams() {
        if (mInjectedData.queryParamMap.size() > 0) {
            String url = mRequest.url();
            if (url != null) {
                StringBuilder sb = new StringBuilder(url);
                if (!url.contains("?")) {
                    sb.append("?");
                } else if (sb.lastIndexOf("&") != sb.length() - 1) {
                    sb.append("&");
                }
                for (Map.Entry<String, String> entry : mInjectedData.queryParamMap.entrySet()) {
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append("&");
                }
                // Removes the trailing "&" left by the loop. The map is non-empty here, so at
                // least one "&" was appended.
                sb.deleteCharAt(sb.length() - 1);
                mRequest = mRequest.newBuilder().url(sb.toString()).build();
            }
        }
    }

    private void injectBody() {
        if (mInjectedData.bodyParamsMap.size() > 0 && canInjectIntoBody(mRequest)) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mInjectedData.bodyParamsMap.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
            String postBodyString = bodyToString(mRequest.body());
            // Joins the old and new form text, so "a=1" plus "b=2" becomes "a=1&b=2". An empty old
            // body yields "b=2" alone.
            postBodyString += ((postBodyString.length() > 0) ? "&" : "") + bodyToString(bodyBuilder.build());
            mRequest = mRequest.newBuilder()
                    .body(RequestBodyBuilder.build(postBodyString.getBytes(), "application/x-www-form-urlencoded;charset=UTF-8"))
                    .build();
        }
    }

    /**
     * Accepts only a method equal to exactly "POST" with a body whose content type contains
     * "x-www-form-urlencoded". A request that fails this check keeps its body unchanged.
     */
    private boolean canInjectIntoBody(Request request) {
        if (request != null && TextUtils.equals(request.method(), "POST")) {
            RequestBody body = request.body();
            if (body != null) {
                String mediaType = body.contentType();
                if (mediaType != null && mediaType.contains("x-www-form-urlencoded")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If writing the body fails, this returns an empty string. In that case the rebuilt body holds
     * only the added parameters.
     */
    private String bodyToString(final RequestBody request) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            request.writeTo(byteArrayOutputStream);
            return byteArrayOutputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
