package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs each request through the interceptors in the order they were added, then the mock
 * redirect when enabled, and sends it over HTTP.
 */
public class NVDefaultNetworkService implements NVNetworkService {

    private final List<RxInterceptor> interceptors;

    private final RxHttpService httpService = new RxDefaultHttpService();

    /**
     * Requests given to exec with a handler and not yet answered or aborted.
     */
    private final ConcurrentHashMap<Request, Subscriber<Response>> runningRequests = new ConcurrentHashMap<>();

    private NVDefaultNetworkService(Builder builder) {
        interceptors = new ArrayList<>(builder.interceptors);
        if (builder.enableMock) {
            interceptors.add(RxNVNetworkMockInterceptor.instance());
        }
    }

    private class Chain implements RxInterceptor.RxChain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Observable<Response> proceed(Request request) {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new Chain(index + 1, request));
            }
            return httpService.exec(request);
        }
    }

    /**
     * The chain is built at subscription, so nothing is sent before it.
     */
    private Observable<Response> process(final Request request) {
        return Observable.defer(new Func0<Observable<Response>>() {
            @Override
            public Observable<Response> call() {
                return new Chain(0, request).proceed(request);
            }
        });
    }

    /**
     * Runs on the io scheduler.
     */
    @Override
    public Observable<Response> exec(Request request) {
        return process(request).subscribeOn(Schedulers.io());
    }

    /**
     * The handler is called on the main thread: onRequestFinish for a successful response,
     * onRequestFailed otherwise, and with status -170 when the chain throws.
     */
    @Override
    public void exec(final Request request, final RequestHandler handler) {
        if (handler instanceof FullRequestHandler) {
            ((FullRequestHandler) handler).onRequestStart(request);
        }
        Subscriber<Response> subscriber = new Subscriber<Response>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                onNext(new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER).error(e).build());
            }

            @Override
            public void onNext(Response response) {
                runningRequests.remove(request);
                if (handler == null) {
                    return;
                }
                if (response.isSuccess()) {
                    handler.onRequestFinish(request, response);
                } else {
                    handler.onRequestFailed(request, response);
                }
            }
        };
        // Listed before it is sent, so its answer always finds it.
        runningRequests.put(request, subscriber);
        exec(request).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Runs on the calling thread and never throws; a failed chain gives status -170.
     */
    @Override
    public Response execSync(Request request) {
        Request.Builder builder = request.newBuilder();
        builder.sync = true;
        final Response inner = new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER)
                .error("inner error execSync.").build();
        return process(builder.build()).onErrorReturn(new Func1<Throwable, Response>() {
            @Override
            public Response call(Throwable e) {
                return new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER).error(e).build();
            }
        }).toBlocking().firstOrDefault(inner);
    }

    /**
     * Its handler is not called any more. Unknown or finished requests are ignored.
     */
    @Override
    public void abort(Request request) {
        Subscriber<Response> subscriber = runningRequests.remove(request);
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
    }

    public static class Builder {
        private final List<RxInterceptor> interceptors = new ArrayList<>();
        private boolean enableMock;

        public Builder(Context context) {
        }

        /**
         * A blocking interceptor; it runs in the chain through TransferInterceptor.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(new TransferInterceptor(interceptor));
            return this;
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /**
         * Adds the debug mock redirect, which acts only while NVGlobal.debug() and the mock switch
         * of NVAppMockManager are on.
         */
        public Builder enableMock(boolean enableMock) {
            this.enableMock = enableMock;
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
