/*
 * Fetches a WebView's non-POST request again through a shared OkHttp client and turns a successful
 * reply into a WebResourceResponse; when the static flag is on, the client's interceptor redirects
 * the request to the mock host. getMockResponse copies the request headers, runs the call
 * synchronously, takes the MIME type from Content-Type and passes every response header and the
 * body stream through. getOkHttpClient builds the single client lazily, so every call goes through
 * the same interceptor. POST requests and unsuccessful replies give null.
 */
package com.sankuai.meituan.android.knb.http;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppMockManager {

    //app mock内部用
    public static boolean enbale = false;

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built client.
     */
    private static volatile OkHttpClient okHttpClient;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static WebResourceResponse getMockResponse(WebResourceRequest request) throws IOException {
        // The request is rebuilt below with a null body, and WebResourceRequest exposes no body to
        // copy.
        if ("post".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        WebResourceResponse mockResponse = null;
        OkHttpClient mockOKHttpClient = getOkHttpClient();
        Headers.Builder headerBuilder = new Headers.Builder();
        if (request.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder requestBuilder = new Request.Builder().headers(headerBuilder.build()).url(request.getUrl
                ().toString()).method(request.getMethod(), null);
        Call call = mockOKHttpClient.newCall(requestBuilder.build());

        // This blocks the calling thread, and an IOException goes to the caller.
        Response response = call.execute();
        if (response != null && response.isSuccessful()) {
            Headers headers = response.headers();
            String mimeType = "text/plain";
            Map<String, String> header = new HashMap<>();
            for (int i = 0, size = headers.size(); i < size; i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                if ("Content-Type".equalsIgnoreCase(name) && !TextUtils.isEmpty(value)) {
                    // For example, "text/html; charset=utf-8" gives "text/html"; a value that
                    // starts with ";" is kept whole. The encoding is always passed as UTF-8,
                    // whatever the charset says.
                    int index = value.indexOf(";");
                    if (index > 0) {
                        mimeType = value.substring(0, index);
                    } else {
                        mimeType = value;
                    }
                }
                // Repeated header names keep only the last value.
                header.put(name, value);
            }
            // The body stream is handed over unread, so the response must stay open here.
            mockResponse = new WebResourceResponse(mimeType, "UTF-8", response.code(), response.message(),
                    header,
                    response.body().byteStream());
        } else if (response != null && response.body() != null) {
            // An unsuccessful reply's body is closed, because nothing else will read it.
            response.body().close();
        }
        return mockResponse;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (AppMockManager.class) {
                if (okHttpClient == null) {
                    OkHttpClient client = new OkHttpClient();
                    // The interceptor is added only once, when the shared client is created.
                    client.interceptors().add(new OkAppMockInterceptor());
                    okHttpClient = client;
                }
            }
        }
        return okHttpClient;
    }


}
