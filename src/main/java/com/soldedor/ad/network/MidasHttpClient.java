/*
 * Runs IRequest objects over OkHttp. The first constructor call creates one static OkHttpClient
 * with a TLS socket factory, and every later instance shares it. convert turns an IRequest into an
 * uncached OkHttp Request tagged with the IRequest itself, and that tag is what lets abort cancel
 * it. exec queues the call on OkHttp's dispatcher; execSync runs it on the calling thread and
 * wraps the result in MidasOkhttpResponse.
 */
package com.soldedor.ad.network;

import android.text.TextUtils;
import android.util.Log;

import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class MidasHttpClient implements IHttpClient {
    /**
     * Okhttp Client
     */
    protected static volatile OkHttpClient mOkHttpClient;
    private static String TAG = "MidasHttpClient";

    public MidasHttpClient() {
        initHttpClient();
    }
    /**
     * 在所有方法执行前必须先初始化Client
     */
    private void initHttpClient() {
        // Only the first construction builds the client; later instances reuse the static
        // reference.
        if (mOkHttpClient == null) {
            //okhttp基本配置
            mOkHttpClient = new OkHttpClient();
            mOkHttpClient.setSslSocketFactory(createSSLSocketFactory());
        }
    }

    /**
     * 转化request对象
     */
    private com.squareup.okhttp.Request convert(IRequest request) {
        // Tagging with the IRequest lets abort find every call for it through cancel(request).
        Request.Builder builder = new Request.Builder()
                .tag(request);
        try {
            if (request.getHeaders() != null) {
                for (String key : request.getHeaders().keySet()) {
                    // Null values and values whose toString is empty are skipped, and the rest are
                    // sent as their toString. For example, a header map {"X-Id": 42, "X-Empty":
                    // ""} sends only X-Id: 42.
                    if (request.getHeaders().get(key) != null && !TextUtils.isEmpty(request.getHeaders().get(key).toString())) {
                        builder.addHeader(key, request.getHeaders().get(key).toString());
                    }
                }
            }

            builder.url(request.getUrl());
            // A non-empty body turns the builder into a POST with the request's media type. With
            // no body the builder keeps its default GET.
            if (!TextUtils.isEmpty(request.getRequestBody())) {
                MediaType mediaType = MediaType.parse(request.getMediaType());
                RequestBody body = RequestBody.create(mediaType, request.getRequestBody());
                builder.post(body);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Any failure while building, such as builder.url rejecting a malformed URL, is logged
            // and yields null, which exec and execSync treat as nothing to send.
            return null;
        }
        //设置不缓存
        CacheControl cc = new CacheControl.Builder().noStore().build();
        builder.cacheControl(cc);
        return builder.build();
    }

    /**
     * Returns at once. A null from convert means no call is queued.
     */
    public void exec(IRequest request, final MidasRequestHandler handler) {
        Request okRequest = convert(request);
        if (okRequest != null) {
            mOkHttpClient.newCall(okRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is not read, and closing it returns the connection to OkHttp's
                    // pool.
                    response.body().close();
                }
            });
        }
    }
    public void abort(IRequest request) {
        // Cancels every queued or running call whose tag is this IRequest, matching the tag set in
        // convert.
        mOkHttpClient.cancel(request);
    }
    public MidasResponse execSync(IRequest request, String httpType) {
        // A null request returns before convert could dereference it.
        if (request == null) {
            return null;
        }
        MidasResponse response = null;
        Response resultResponse = null;
        Request okRequest = convert(request);
        if (okRequest != null) {
            try {
                // Blocks until headers arrive or an IOException is thrown. The exception is logged
                // and null is returned; a null from convert also ends in null.
                resultResponse = mOkHttpClient.newCall(okRequest).execute();
                response = new MidasOkhttpResponse(resultResponse);
                // MidasOkhttpResponse never reads the body, so close it to free the connection.
                resultResponse.body().close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            }
        }

        return response;
    }

    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // Null key and trust manager arguments to init mean the JSSE defaults, paired with a
            // fresh SecureRandom.
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书信任器
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        // Null when the TLS context cannot be created or initialised.
        return ssfFactory;
    }

}
