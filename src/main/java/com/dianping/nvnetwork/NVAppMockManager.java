/*
 * Single shared entry point for mock mode. The mock toggles and the mock URL are passed on to the
 * RxNVNetworkMockInterceptor singleton. registerMock takes the scheme and authority of a
 * registration URL as the mock base URL and sets it. It then sends a GET carrying the MKUnionId
 * header through RxForkHttpService. When a response arrives it turns mocking on and reports
 * success or failure to the callback on the Android main thread.
 */
package com.dianping.nvnetwork;

import android.net.Uri;

import com.dianping.nvnetwork.fork.RxForkHttpService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NVAppMockManager {

    public static interface RegisterCallback {
        void success();

        void failed(final String reason);
    }

    private static volatile NVAppMockManager instance = null;

    /**
     * Double-checked locking. The volatile field ensures a thread that sees a non-null instance
     * sees it fully constructed.
     */
    public static NVAppMockManager instance() {
        if (instance == null) {
            synchronized (NVAppMockManager.class) {
                if (instance == null) {
                    instance = new NVAppMockManager();
                }
            }
        }
        return instance;
    }

    public void mock(final boolean mock) {
        // Defaults to also switching the tunnel address.
        mock(mock, true);
    }

    public void mock(final boolean mock, final boolean switchTunnelAddress) {
        RxNVNetworkMockInterceptor.instance().mock(mock, switchTunnelAddress);
    }

    public void setMockUrl(final String mockUrl) {
        RxNVNetworkMockInterceptor.instance().setMockUrl(mockUrl);
    }

    public void registerMock(final String registerUrl, final RegisterCallback callback) {
        final Uri uri = Uri.parse(registerUrl);
        final String mockUrl = uri.getScheme() + "://" + uri.getEncodedAuthority();
        // The mock URL is set before the request is sent, whatever the outcome of registration.
        RxNVNetworkMockInterceptor.instance().setMockUrl(mockUrl);
        final Request request = new Request.Builder().url(registerUrl).addHeaders("MKUnionId", NVGlobal.unionid()).get();
        final RxForkHttpService service = RxForkHttpService.instance(NVGlobal.context());
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // callbacks may touch UI.
        service.exec(request, Response.TUNNEL_HTTP)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(final Response response) {
                        // Mocking is turned on for any delivered response, even a failed one,
                        // before the callback is told.
                        NVAppMockManager.this.mock(true);
                        if (callback != null) {
                            if (response.isSuccess()) {
                                callback.success();
                            } else {
                                // Falls back to the text "error." when the response carries no
                                // error object.
                                callback.failed(response.error() != null ? response.error().toString() : "error.");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // On this error path mock mode is not switched on, and the stack trace is
                        // printed only when a callback was given.
                        if (callback != null) {
                            throwable.printStackTrace();
                            callback.failed(throwable.getMessage());
                        }
                    }
                });
    }

}
