/*
 * While AppMockManager.enbale is set, rewrites each request from the shared client. It adds a uuid
 * query parameter, replaces the host with the fixed mock host, and puts the original host, scheme
 * and any non-default port in headers. When the flag is off, the request passes through as it is.
 */
package com.sankuai.meituan.android.knb.http;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkAppMockInterceptor implements Interceptor {

    private static final String DEFAULT_MOCK_HOST = "appmock.example";
    static final String ORIGINAL_HOST_KEY = "MKOriginHost";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (AppMockManager.enbale) {
            HttpUrl httpUrl = request.httpUrl();
            HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
            // setQueryParameter replaces any existing uuid value instead of adding a second one.
            httpUrlBuilder.setQueryParameter("uuid", KNBWebManager.getEnvironment().getUUID());
            httpUrl = httpUrlBuilder.build();
            // Captured after the uuid is added but before the host swap, so the headers carry the
            // real host.
            HttpUrl originUrl = httpUrl;
            httpUrlBuilder = httpUrl.newBuilder().host(DEFAULT_MOCK_HOST);
            Request.Builder requestBuilder = request.newBuilder().url(httpUrlBuilder.build())
                    .addHeader(ORIGINAL_HOST_KEY, originUrl.host())
                    .addHeader("MKScheme", originUrl.scheme())
                    .addHeader("MKTunnelType", "http")
                    .addHeader("MKAppID", "10");
            // For example, https on 443 adds nothing, while https on port 8443 adds MKOriginPort
            // "8443".
            if (originUrl.port() != HttpUrl.defaultPort(originUrl.scheme())) {
                requestBuilder.addHeader("MKOriginPort", "" + originUrl.port());
            }
            // The match runs on the whole URL, query included, so the substring may appear
            // anywhere.
            if (originUrl.url().toString().contains("report.example")) {
                //上报的数据header中带上uuid
                String uuid = KNBWebManager.getEnvironment().getUUID();
                // An empty uuid only skips this header; the query parameter above is set either
                // way.
                if (!TextUtils.isEmpty(uuid)) {
                    requestBuilder.addHeader("mkunionid", uuid);
                }
            }
            request = requestBuilder.build();
        }

        return chain.proceed(request);
    }
}
