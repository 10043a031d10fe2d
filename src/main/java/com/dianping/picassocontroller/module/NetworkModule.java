/*
 * All calls share one OkHttpClient. fetch builds a request, enqueues it asynchronously, and
 * reports through the callback from OkHttp's background thread, not from the caller's thread. A
 * method other than POST (in any case) sends a GET, and the body is then ignored.
 */
package com.dianping.picassocontroller.module;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP requests for the script: GET, or POST of a form or JSON body; calls back with the
 * status code and the body text, or fails with the error message.
 */
@PCSBModule(name = "network", stringify = true)
@Keep
public class NetworkModule {

    /**
     * Sharing one client lets all requests reuse its connection and thread pools.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @PCSBMethod(name = "fetch")
    @Keep
    public void fetch(PCSHost host, NetworkArgument argument, final PCSCallback callback) {
        Request.Builder builder = new Request.Builder();
        try {
            // OkHttp throws IllegalArgumentException for a malformed or non-HTTP(S) URL; that case
            // fails at once with the URL text.
            builder.url(argument.url);
        } catch (IllegalArgumentException e) {
            callback.sendFail(new JSONBuilder().put("errMsg", "invalid url: " + argument.url).toJSONObject());
            return;
        }
        if ("POST".equalsIgnoreCase(argument.method)) {
            // The default is a form content type. The body text is sent as given and is not
            // encoded here.
            String type = TextUtils.isEmpty(argument.contentType) ? "application/x-www-form-urlencoded" : argument.contentType;
            // A null body becomes an empty string, because OkHttp requires a POST to carry a body.
            builder.post(RequestBody.create(MediaType.parse(type), argument.body == null ? "" : argument.body));
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as a timeout fail the call. A null message becomes the
                // text "null" through String.valueOf.
                callback.sendFail(new JSONBuilder().put("errMsg", String.valueOf(e.getMessage())).toJSONObject());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // string() reads the whole body into memory and closes it, so the response can
                    // be read only once.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    callback.sendFail(new JSONBuilder().put("errMsg", String.valueOf(e.getMessage())).toJSONObject());
                    return;
                }
                // Any HTTP status counts as success. For example, a 404 with body "missing" sends
                // {"statusCode":404,"data":"missing"}.
                callback.sendSuccess(new JSONBuilder().put("statusCode", response.code()).put("data", body).toJSONObject());
            }
        });
    }

    @PCSModel
    @Keep
    public static class NetworkArgument {
        public String url;
        public String method;
        public String contentType;
        public String body;
    }
}
