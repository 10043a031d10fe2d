// Verification SDK's plain-HTTP transport (outside code, written from its callers): used when the nvnetwork stack is not initialised; OkHttp form POSTs to YodaPlugins.getURL(), JSON answers.
package com.meituan.android.yoda.network.retrofit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The same calls as the shark transport, over OkHttp. Callbacks run on the main thread.
 */
public final class RetrofitNetworkHelperImpl extends NetworkHelper {

    private static final RetrofitNetworkHelperImpl INSTANCE = new RetrofitNetworkHelperImpl();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mClient;

    public static RetrofitNetworkHelperImpl singleInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized RetrofitNetworkHelperImpl init(Context context) {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
        }
        return this;
    }

    @Override
    protected NetworkHelper onNetStatusChanged() {
        return this;
    }

    @Override
    public void getPageData(String requestCode, IRequestListener<YodaResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("request_code", requestCode);
        params.put("source", "4");
        postForYodaResult("v2/ext_api/page_data", requestCode, params, listener);
    }

    @Override
    public void captchaBitmap(String requestCode, String action, IRequestListener<BitmapInfo> listener) {
        get(YodaPlugins.getInstance().getURL() + "v2/captcha?request_code=" + requestCode + "&action=" + action
                + "&feVersion=" + SDK_VERSION, requestCode, listener);
    }

    @Override
    public void getBitmap(String url, IRequestListener<BitmapInfo> listener) {
        get(url, url, listener);
    }

    @Override
    public void requestForYodaResult(String tag, int verifyType, String type, String requestCode, String sessionId,
                                     HashMap<String, String> params, IRequestListener<YodaResult> listener) {
        postForYodaResult("v2/ext_api/" + type + "/info", requestCode,
                appendCommonParameter(verifyType, requestCode, sessionId, params), listener);
    }

    @Override
    public void requestForResponseCode(String tag, int verifyType, String type, String requestCode, String sessionId,
                                       HashMap<String, String> params, IRequestListener<YodaResult> listener) {
        postForYodaResult("v2/ext_api/" + type + "/verify", requestCode,
                appendCommonParameter(verifyType, requestCode, sessionId, params), listener);
    }

    /**
     * A response code ends the flow; a next method id switches to that verification.
     */
    @Override
    public void requestForResponseCode(String tag, int verifyType, String type, String requestCode, String sessionId,
                                       HashMap<String, String> params, IFragmentSwitchListener listener) {
        requestForResponseCode(tag, verifyType, type, requestCode, sessionId, params, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String code, YodaResult result) {
                Object responseCode = result.data == null ? null : result.data.get("response_code");
                Object next = result.data == null ? null : result.data.get("nextVerifyMethodId");
                if (responseCode != null) {
                    listener.onYodaResponse(code, responseCode.toString());
                } else if (next != null) {
                    listener.onFragmentSwitch(code, Utils.parseInt(next.toString()), null);
                } else {
                    listener.onError(code, Utils.getParseError());
                }
            }

            @Override
            public void onError(String code, com.meituan.android.yoda.retrofit.Error error) {
                listener.onError(code, error);
            }
        });
    }

    private void postForYodaResult(String path, final String requestCode, Map<String, String> params,
                                   final IRequestListener<YodaResult> listener) {
        init(null);
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(YodaPlugins.getInstance().getURL() + path).post(body.build()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(() -> listener.onError(requestCode, Utils.getThrowableError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? null : response.body().string();
                YodaResult result = null;
                try {
                    result = new Gson().fromJson(text, YodaResult.class);
                } catch (Exception ignore) {
                    // reported as a parse error below
                }
                final YodaResult yodaResult = result;
                mMainHandler.post(() -> {
                    if (yodaResult != null && yodaResult.status == 1) {
                        listener.onSuccess(requestCode, yodaResult);
                    } else if (yodaResult != null && yodaResult.error != null) {
                        listener.onError(requestCode, yodaResult.error);
                    } else {
                        listener.onError(requestCode, Utils.getParseError());
                    }
                });
            }
        });
    }

    private void get(String url, final String requestCode, final IRequestListener<BitmapInfo> listener) {
        init(null);
        mClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.post(() -> listener.onError(requestCode, Utils.getThrowableError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final BitmapInfo info = new BitmapInfo();
                byte[] bytes = response.body() == null ? null : response.body().bytes();
                info.bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                info.picInfo = response.header("Picinfo");
                mMainHandler.post(() -> {
                    if (info.bitmap != null) {
                        listener.onSuccess(requestCode, info);
                    } else {
                        listener.onError(requestCode, Utils.getCaptchaImageError());
                    }
                });
            }
        });
    }
}
