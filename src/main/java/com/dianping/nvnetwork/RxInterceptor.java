package com.dianping.nvnetwork;

import rx.Observable;

/**
 * A step of the request chain: it may change the request, then hands it on with proceed.
 */
public interface RxInterceptor {

    Observable<Response> intercept(RxChain chain);

    interface RxChain {
        Request request();

        Observable<Response> proceed(Request request);
    }
}
