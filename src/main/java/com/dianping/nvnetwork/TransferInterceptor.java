/*
 * Adapts a blocking Interceptor to the Rx interceptor chain. intercept wraps the Rx chain in a
 * TransferChain and runs the blocking interceptor inside a deferred Observable.
 * TransferChain.proceed then blocks on the next Rx stage and returns its first Response.
 */
package com.dianping.nvnetwork;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TransferInterceptor implements RxInterceptor {

    private Interceptor interceptor;

    public TransferInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public Observable<Response> intercept(RxInterceptor.RxChain rxChain) {

        Interceptor.Chain chain = new TransferChain(rxChain);

        // defer delays the blocking interceptor call until subscription. Non-sync requests are
        // then moved to the io scheduler so the wait does not block the subscribing thread.
        Observable<Response> observable = Observable.defer(new Func0<Observable<Response>>() {
            @Override
            public Observable<Response> call() {
                return Observable.just(interceptor.intercept(chain));
            }
        });

        if (!rxChain.request().isSync()) {
            observable = observable.subscribeOn(Schedulers.io());
        }

        return observable;
    }

    public class TransferChain implements Interceptor.Chain {

        RxInterceptor.RxChain rxChain;

        public TransferChain(RxInterceptor.RxChain rxChain) {
            this.rxChain = rxChain;
        }

        @Override
        public Request request() {
            return rxChain.request();
        }

        @Override
        public Response proceed(Request request) {
            Observable<Response> observable = rxChain.proceed(request);
            // Errors from later stages become a Response with status -170 carrying the throwable,
            // and an empty stream yields -170 with a fixed message. In both cases proceed returns
            // a Response instead of throwing.
            return observable.onErrorReturn(new Func1<Throwable, Response>() {
                @Override
                public Response call(Throwable e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    return new Response.Builder().statusCode(-170).error(e).build();
                }
            }).toBlocking().firstOrDefault(new Response.Builder().statusCode(-170).error("inner error TransferChain proceed.").build());
        }
    }
}
