package com.dianping.nvnetwork;

/**
 * A blocking step of the request chain. TransferInterceptor runs it inside the Rx chain.
 */
public interface Interceptor {

    Response intercept(Chain chain);

    interface Chain {
        Request request();

        Response proceed(Request request);
    }
}
