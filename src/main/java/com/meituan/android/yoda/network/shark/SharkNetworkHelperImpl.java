/*
 * Sends the verification flow's HTTP requests through a network service created by init, and turns
 * each response into listener callbacks. init must run before any request method, because every
 * request path calls mNetworkService. Page data, info and verify calls go through
 * postForYodaResult or postForResponseCode. These POST form parameters to the plugin base URL,
 * parse the body into YodaResult with parseStr, and report on the main thread. Captcha images go
 * through getBitmap or postForBitmap, which decode the bytes on an io thread before switching to
 * the main thread. Transport failures, unparseable bodies and non-success statuses all end in
 * listener.onError.
 */
package com.meituan.android.yoda.network.shark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.model.interceptor.Interceptor;
import com.meituan.android.yoda.network.NetSSLDecorator;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.MFLog;
import com.meituan.android.yoda.util.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * instance() builds a new object on every call, so mContext and mNetworkService belong to one
 * helper object and are not shared between callers.
 */
public final class SharkNetworkHelperImpl extends NetworkHelper {

    /**
     * Set by init together with mNetworkService. Both are volatile, so a helper initialised on one
     * thread shows the values to the io and main threads that run the request chains.
     */
    private volatile Context mContext;
    private volatile NVNetworkService mNetworkService;
    private static final String TAG = SharkNetworkHelperImpl.class.getSimpleName();

    /**
     * Private, so objects can only come from instance().
     */
    private SharkNetworkHelperImpl() {
    }

    /**
     * This is not a singleton: each returned helper stays unusable until its own init call builds
     * the network service.
     */
    public static SharkNetworkHelperImpl instance() {
        return new SharkNetworkHelperImpl();
    }

    /**
     * Builds the service only when the context or the service is still null. A later call with a
     * different context keeps the first service and context. The helper is returned so calls can
     * be chained, as in instance().init(ctx).
     */
    @Override
    public SharkNetworkHelperImpl init(Context context) {
        //如果appContext为空 || appContext对应的网络框架实现为空
        if (mContext == null || mNetworkService == null) {
            // Keeps the application context of whatever was passed, which is the context the
            // service builder receives.
            mContext = context.getApplicationContext();
            createNVNetworkService();
        }
        return this;
    }

    /**
     * The first interceptor always adds a form-urlencoded UTF-8 Content-Type header. That header
     * matches the params(params, "UTF-8") bodies sent by the POST paths. The debug logger, when
     * added, comes after it in the chain.
     */
    private void createNVNetworkService() {
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService
                .Builder(mContext)
                .enableMock(true)
                .addRxInterceptor(new Interceptor.Builder()
                        .addHeaderParam("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build());
        if (MFLog.isDebug()) {
            // Debug only: log the request url and body, then rewind the body stream
            builder.addRxInterceptor(new RxInterceptor() {
                @Override
                public Observable<Response> intercept(RxInterceptor.RxChain chain) {
                    Request request = chain.request();
                    if (MFLog.isDebug()) {
                        MFLog.net(TAG, "intercept url:" + request.url());
                        // The body stream is read to its end for logging. It must be rewound
                        // before chain.proceed, or the request would go out with an
                        // already-consumed body.
                        InputStream inputStream = request.input();
                        try {
                            // Reads up to 1024 chars per call until read returns -1. For a
                            // 2500-char body the reads return 1024, 1024 and 452, then -1.
                            final char[] buffer = new char[1024];
                            final StringBuilder out = new StringBuilder();
                            Reader in = new InputStreamReader(inputStream, "UTF-8");
                            for (; ; ) {
                                int rsz = in.read(buffer, 0, buffer.length);
                                if (rsz < 0) {
                                    break;
                                }
                                out.append(buffer, 0, rsz);
                            }
                            try {
                                in.close();
                            } catch (Exception ignore) {
                            }
                            MFLog.net(TAG, "intercept data:" + out.toString());
                            // Rewinds the request body so the next interceptor and the transport
                            // can read it from the start.
                            inputStream.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If reading or logging threw, a rewind is still attempted; a failing
                            // reset is ignored so the request is still sent.
                            try {
                                inputStream.reset();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    // Runs whether or not logging succeeded, so the debug logger never blocks a
                    // request.
                    return chain.proceed(request);
                }
            });
        }

        mNetworkService = builder.build();
    }

    /**
     * Nothing is rebuilt on a network status change; the same helper is returned.
     */
    @Override
    protected NetworkHelper onNetStatusChanged() {
        return this;
    }

    @Override
    public void getPageData(final String requestCode, final IRequestListener<YodaResult> listener) {
        // Holds the two entries below; source is always sent as the string "4".
        HashMap<String, String> params = new HashMap<>(4);
        params.put("requestCode", requestCode);
        params.put("source", String.valueOf(4));
        postForYodaResult("getPageData", "v2/ext_api/page_data", requestCode, params, listener);
    }

    @Override
    public void captchaBitmap(final String requestCode, final String action, final IRequestListener<BitmapInfo> listener) {
        // Builds a relative path that postForBitmap prefixes with the plugin base URL. For
        // example, requestCode "abc" and action "login" give
        // "v2/captcha?request_code=abc&action=login&feVersion=" followed by SDK_VERSION.
        String url = "v2/captcha?request_code=" + requestCode + "&action=" + action + "&feVersion=" + SDK_VERSION;
        postForBitmap("captchaBitmap", url, requestCode, listener);
    }

    @Override
    public void getBitmap(String url, final IRequestListener<BitmapInfo> listener) {
        // The GET builder passes through NetSSLDecorator.process before build, as every request in
        // this class does.
        Request request = NetSSLDecorator.process(new Request.Builder().url(url).method("GET")).build();
        mNetworkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(response -> {
                    // A transport error is only logged here; the success check below decides the
                    // outcome.
                    if (response != null && response.error() != null) {
                        MFLog.net(TAG, "postForBitmap error:" +
                                response.error());
                    }
                    // Decodes only a successful response with a body. A null response, a failure,
                    // an undecodable body or a thrown decode error all make map return null.
                    // onNext then reports that null as a captcha image error.
                    if (response != null && response.isSuccess() && response.result() != null) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(response
                                    .result(), 0, response.result().length);
                            if (bitmap != null) {
                                BitmapInfo bi = new BitmapInfo();
                                bi.bitmap = bitmap;
                                if (response.headers() != null) {
                                    // The Picinfo header value is URL-decoded into picInfo. When
                                    // headers are null, picInfo is not set here.
                                    bi.picInfo = Utils.urlDecodeString(response.headers().get("Picinfo"));
                                }
                                return bi;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BitmapInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MFLog.net(TAG, " postForBitmap onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Any error in the chain is reported with the generic captcha image error
                        // rather than the throwable itself.
                        listener.onError(null, Utils.getCaptchaImageError());
                    }

                    @Override
                    public void onNext(BitmapInfo bitmapInfo) {
                        MFLog.net(TAG, " postForBitmap bitmap:" + bitmapInfo);
                        if (bitmapInfo != null) {
                            listener.onSuccess(null, bitmapInfo);
                        } else {
                            listener.onError(null, Utils.getCaptchaImageError());
                        }
                    }
                });
    }

    /**
     * appendCommonParameter merges the verify type, request code and session id with the caller's
     * params. The result is posted to the info endpoint for the given type; for example, type
     * "sms" gives "v2/ext_api/sms/info".
     */
    @Override
    public void requestForYodaResult(String tag, int verifyType,
                                     String type, final String requestCode,
                                     String sessionId,
                                     HashMap<String, String> params, final IRequestListener<YodaResult> listener) {
        HashMap<String, String> mutiParams = appendCommonParameter(verifyType, requestCode, sessionId, params);
        postForYodaResult(tag, "v2/ext_api/" + type + "/info", requestCode, mutiParams, listener);
    }

    /**
     * Posts to the verify endpoint, and the outcome is delivered as a full YodaResult through
     * postForYodaResult.
     */
    @Override
    public void requestForResponseCode(String tag, int verifyType,
                                       String type, final String requestCode,
                                       String sessionId,
                                       HashMap<String, String> params, final IRequestListener<YodaResult> listener) {
        HashMap<String, String> mutiParams = appendCommonParameter(verifyType, requestCode, sessionId, params);
        postForYodaResult(tag, "v2/ext_api/" + type + "/verify", requestCode, mutiParams, listener);

    }

    /**
     * Same verify endpoint as the overload above. Because the listener is an
     * IFragmentSwitchListener, the body is read by postForResponseCode, which turns it into a
     * response code or a switch to another verification step.
     */
    @Override
    public void requestForResponseCode(String tag, int verifyType,
                                       String type, final String requestCode,
                                       String sessionId,
                                       HashMap<String, String> params, final IFragmentSwitchListener listener) {
        HashMap<String, String> mutiParams = appendCommonParameter(verifyType, requestCode, sessionId, params);
        postForResponseCode(tag, "v2/ext_api/" + type + "/verify", requestCode, mutiParams, listener);
    }

    /**
     * Same decode and callback logic as getBitmap, but the path is appended to the plugin base
     * URL. The requestCode and tag are passed through to the callbacks and the logs.
     */
    private void postForBitmap(final String tag, String url, final String requestCode, final IRequestListener<BitmapInfo> listener) {
        Request request = NetSSLDecorator.process(new Request.Builder().url(YodaPlugins.getInstance().getURL() + url).method("GET")).build();

        mNetworkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(response -> {
                    if (response != null && response.error() != null) {
                        MFLog.net(TAG, "postForBitmap error:" +
                                response.error());
                    }
                    if (response != null && response.isSuccess() && response.result() != null) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(response
                                    .result(), 0, response.result().length);
                            if (bitmap != null) {
                                BitmapInfo bi = new BitmapInfo();
                                bi.bitmap = bitmap;
                                if (response.headers() != null) {
                                    bi.picInfo = Utils.urlDecodeString(response.headers().get("Picinfo"));
                                }
                                return bi;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BitmapInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MFLog.net(TAG, tag + " postForBitmap onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onError(requestCode, Utils.getCaptchaImageError());
                    }

                    @Override
                    public void onNext(BitmapInfo bitmapInfo) {
                        MFLog.net(TAG, tag + " postForBitmap bitmap:" + bitmapInfo);
                        if (bitmapInfo != null) {
                            listener.onSuccess(requestCode, bitmapInfo);
                        } else {
                            listener.onError(requestCode, Utils.getCaptchaImageError());
                        }
                    }
                });
    }

    /**
     * POSTs the params as a UTF-8 form body. With no map step, the body is converted and parsed
     * inside onNext, on the main thread.
     */
    private void postForYodaResult(final String tag, final String url, final String requestCode,
                                   final HashMap<String, String> params, final IRequestListener<YodaResult> listener) {
        Request request = NetSSLDecorator.process(new Request.Builder().url(YodaPlugins.getInstance().getURL() + url)
                .params(params, "UTF-8")
                .method("POST")).build();
        mNetworkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Utils.getThrowableError receives e even when it is null; only the
                        // printStackTrace call is guarded.
                        MFLog.net(TAG, tag + " postForYodaResult onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onError(requestCode, Utils.getThrowableError(e));
                    }

                    @Override
                    public void onNext(Response response) {
                        MFLog.net(TAG, tag + " postForYodaResult post response:" + (response == null ? null : " result:" + (response.result() == null ? null : Utils.byte2String(response.result())) + " ,error:" + response.error()));
                        if (response != null) {
                            if (response.isSuccess() && response.result() != null) {
                                String data = Utils.byte2String(response.result());
                                YodaResult yodaResult = parseStr(data);
                                if (yodaResult != null) {
                                    if (yodaResult.status == 1) {
                                        listener.onSuccess(requestCode, yodaResult);
                                        return;
                                    } else if (yodaResult.error != null) {
                                        listener.onError(requestCode, yodaResult.error);
                                        return;
                                    }
                                }
                            } else if (response.error() != null) {
                                listener.onError(requestCode, Utils.getObjectError(response.error()));
                                return;
                            }
                        }
                        // Covers a null response, a failure without an error object, a body
                        // parseStr could not read, and a non-1 status without an error.
                        listener.onError(requestCode, Utils.getParseError());
                    }
                });
    }

    /**
     * Builds the request exactly like postForYodaResult, but reads the body as either a final
     * response code or the id of the next verification step.
     */
    private void postForResponseCode(final String tag, final String url, final String requestCode,
                                     final HashMap<String, String> params, final IFragmentSwitchListener listener) {
        Request request = NetSSLDecorator.process(new Request.Builder().url(YodaPlugins.getInstance().getURL() + url)
                .params(params, "UTF-8")
                .method("POST")).build();
        mNetworkService.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MFLog.net(TAG, tag + " postForRequestCode onError:" + (e == null ? null : e.getLocalizedMessage()));
                        if (e != null) {
                            e.printStackTrace();
                        }
                        listener.onError(requestCode, Utils.getThrowableError(e));
                    }

                    @Override
                    public void onNext(Response response) {
                        MFLog.net(TAG, tag + " postForRequestCode response:" + (response == null ? null : "result:" + (response.result() == null ? null : Utils.byte2String(response.result())) + " ,error:" + response.error()));
                        if (response != null) {
                            if (response.isSuccess() && response.result() != null) {
                                String data = Utils.byte2String(response.result());
                                YodaResult yodaResult = parseStr(data);
                                if (yodaResult != null) {
                                    // With status 1 and data present, response_code takes priority
                                    // over nextVerifyMethodId. Data holding neither key ends at
                                    // the parse error below. Status 1 with null data is judged by
                                    // the error branch instead.
                                    if (yodaResult.status == 1 && yodaResult.data != null) {
                                        Object responseCode = yodaResult.data.get("response_code");
                                        if (responseCode != null) {
                                            // The value is passed on through toString, whatever
                                            // type the parser produced for it.
                                            listener.onYodaResponse(requestCode, responseCode.toString());
                                            return;
                                        } else {
                                            Object fragmentId = yodaResult.data.get("nextVerifyMethodId");
                                            if (fragmentId != null) {
                                                // The step id is read from the value's string form
                                                // by Utils.parseInt; the third argument is always
                                                // null here.
                                                listener.onFragmentSwitch(requestCode, Utils.parseInt(fragmentId.toString()), null);
                                                return;
                                            }
                                        }
                                    } else if (yodaResult.error != null) {
                                        listener.onError(requestCode, yodaResult.error);
                                        return;
                                    }
                                }
                            } else if (response.error() != null) {
                                listener.onError(requestCode, Utils.getObjectError(response.error()));
                                return;
                            }
                        }
                        // Reached for a null response, a failure without an error, unparseable
                        // data, status 1 data lacking both keys, or a non-success status without
                        // an error.
                        listener.onError(requestCode, Utils.getParseError());
                    }
                });
    }

    /**
     * Returns null when parsing throws. Both POST paths then fall through to Utils.getParseError.
     * The raw data is stored with this helper so the failure can be inspected later.
     */
    private YodaResult parseStr(String data) {
        Gson gson;
        YodaResult yodaResult = null;
        try {
            // A new Gson is created on every call; pretty printing and HTML escaping affect only
            // serialization, not this fromJson call.
            gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            Type type = new TypeToken<YodaResult>() {
            }.getType();
            yodaResult = gson.fromJson(data, type);
        } catch (Exception e) {
            // Records the failing text before the stack trace, so the stored entry exists even if
            // nothing reads the log.
            StatisticsModel.ErrorStorage.instance().store("解析YodaResult失败", this, data);
            e.printStackTrace();
        }

        return yodaResult;
    }
}
