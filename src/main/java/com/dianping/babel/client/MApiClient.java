/*
 * Runs mapi requests through the network service and a local response cache, exposing each call as
 * an RxJava observable. Each MApiRequest is first converted into the cache layer's Request type,
 * and its cache type picks the path. NORMAL, HOURLY, DAILY and SERVICE read the cache first;
 * CRITICAL goes to the network first and falls back to the cache; every other type is network
 * only. Every successful network response is posted to a handler on the Daemon looper, which
 * writes it to the cache. exec delivers results on the Android main thread, while execSync blocks
 * and turns failures into a status -1 response.
 */
package com.dianping.babel.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dianping.BabelMapiRequest;
import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.babel.cache.CacheType;
import com.dianping.babel.cache.RxDPNetworkCacheService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.util.Daemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MApiClient implements Client<MApiRequest, MApiResponse> {


    private MApiService mapiService;
    private RxDPNetworkCacheService cacheService;
    /**
     * exec skips any request already present as a key here, and the lookup uses the request object
     * itself as the key.
     */
    private ConcurrentHashMap<HttpRequest, RequestHandler> runningRequests = new ConcurrentHashMap<HttpRequest, RequestHandler>();

    public MApiClient(MApiService mapiService, Context context) {
        this.mapiService = mapiService;
        // Each client builds its own cache service over the given Context.
        this.cacheService = new RxDPNetworkCacheService(context);

    }






    @Override
    public void abort(MApiRequest mApiRequest, RequestHandler<MApiRequest, MApiResponse> mApiResponseRequestHandler, boolean b) {

    }


    /**
     * Builds the observable for one request without running it: no cache or network work starts
     * until a subscriber attaches.
     */
    private Observable<MApiResponse> execObs(final MApiRequest req) {


        Observable<MApiResponse> observable;
        final Request request = transferRequest(req);


        // Cache-first types. For example, a NORMAL request is looked up in the cache and goes to
        // the network only when the cached response reports failure.
        if (request.defaultCacheType() == CacheType.NORMAL || request.defaultCacheType() == CacheType.HOURLY || request.defaultCacheType() == CacheType.DAILY || request.defaultCacheType() == CacheType.SERVICE) {


            // defer postpones the call to cacheService.exec until subscription, so building the
            // observable does no cache work and each subscription does its own lookup.
            observable = Observable.defer(new Func0<Observable<MApiResponse>>() {
                @Override
                public Observable<MApiResponse> call() {
                    return cacheService.exec(request).
                            flatMap(new Func1<Response, Observable<MApiResponse>>() {
                                @Override
                                public Observable<MApiResponse> call(Response cacheResp) {
                                    // A failed cache read falls through to the network observable,
                                    // whose success also refreshes the cache through dhandler.
                                    return cacheResp.isSuccess() ? Observable.just(transferResponse(cacheResp)) : execMapiObs(req);
                                }
                            });
                }
            });

        } else {
            // Network-first path. Only a MapiException, meaning the service itself reported
            // failure, on a CRITICAL request triggers a cache read. Other errors, and other cache
            // types, pass the original error on.
            observable = execMapiObs(req).onErrorResumeNext(new Func1<Throwable, Observable<? extends MApiResponse>>() {
                @Override
                public Observable<? extends MApiResponse> call(final Throwable throwable) {

                    // This reads the cache type of the converted request, the same one used for
                    // routing.
                    if (throwable instanceof MapiException && request.defaultCacheType() == CacheType.CRITICAL) {
                        return cacheService.exec(request)
                                .flatMap(new Func1<Response, Observable<MApiResponse>>() {
                                    @Override
                                    public Observable<MApiResponse> call(Response response) {
                                        // If the cache has nothing usable either, the original
                                        // network error is re-emitted rather than a cache error,
                                        // so the caller still receives the service's failure
                                        // response inside the MapiException.
                                        return response.isSuccess() ? Observable.just(transferResponse(response)) : Observable.<MApiResponse>error(throwable);
                                    }

                                });
                    } else {
                        return Observable.error(throwable);
                    }
                }
            });
        }


        return observable;


    }

    /**
     * Work is subscribed on the io scheduler and observed on the Android main thread, so both
     * handler callbacks run on the main thread.
     */
    @Override
    public void exec(final MApiRequest req, final RequestHandler<MApiRequest, MApiResponse> handler) {
        // A request already present in runningRequests is dropped without calling either handler
        // method.
        if (runningRequests.containsKey(req)) {
            return;
        }
        Observable<MApiResponse> observable = execObs(req);
        observable.subscribeOn
                (Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MApiResponse>() {
                    @Override
                    public void call(MApiResponse mApiResponse) {
                        handler.onRequestFinish(req, mApiResponse);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A service failure carries the service's own response. Any other
                        // throwable, such as one raised while converting a response, is wrapped in
                        // a status -1 response that holds the throwable as its error.
                        MApiResponse failResp;
                        if (throwable instanceof MapiException) {
                            failResp = ((MapiException) throwable).resp;
                        } else {
                            failResp = new BasicMApiResponse(-1, null, null, null, throwable);
                        }
                        handler.onRequestFailed(req, failResp);
                    }
                });

    }

    /**
     * Carries the service's failure response through the Rx error channel, so exec can hand it
     * back unchanged and execObs can tell service failures apart from other errors.
     */
    class MapiException extends Exception {
        MApiResponse resp;

        public MapiException(MApiResponse resp) {
            this.resp = resp;
        }
    }

    /**
     * Handler on the Daemon looper that writes network responses into the cache, so cache writes
     * happen on that looper's thread rather than in the service callback.
     */
    private final Handler dhandler = new Handler(Daemon.looper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // msg.obj is the CacheResult posted by execMapiObs with message code 0.
                CacheResult result = (CacheResult) msg.obj;

                MApiClient.this.cacheService.put(result.request, result.response);
            }
        }
    };


    /**
     * Wraps the callback-based service call in a cold observable, so each subscription issues a
     * new service request. On success the response is queued for caching first, then emitted once
     * and completed. On failure a MapiException holding the service response is emitted.
     */
    Observable<MApiResponse> execMapiObs(final MApiRequest request) {


        return Observable.create(new Observable.OnSubscribe<MApiResponse>() {
            @Override
            public void call(final Subscriber<? super MApiResponse> subscriber) {

                mapiService.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest req, MApiResponse resp) {

                        // Request and response are both converted to cache types before queuing,
                        // so the cache stores the same Request form that execObs uses for its
                        // lookups.
                        MApiClient.this.dhandler.sendMessage(
                                MApiClient.this.dhandler.obtainMessage(0,
                                        new CacheResult(transferRequest(req), transferResponse(resp))));

                        subscriber.onNext(resp);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onRequestFailed(MApiRequest req, MApiResponse resp) {

                        subscriber.onError(new MapiException(resp));

                    }
                });
            }
        });
    }


    /**
     * Blocks the calling thread until the first response arrives. Any error becomes a status -1
     * response carrying the throwable, and a completion without any item yields defaultErrorReso.
     */
    @Override
    public MApiResponse execSync(MApiRequest req) {

        return execObs(req).onErrorReturn(new Func1<Throwable, MApiResponse>() {
            @Override
            public MApiResponse call(Throwable throwable) {
                return new BasicMApiResponse(-1, null, null, null, throwable);

            }
        }).toBlocking().firstOrDefault(defaultErrorReso);
    }

    /**
     * Shared fallback for execSync when the observable completes without emitting: status -1, with
     * the string as its error.
     */
    final MApiResponse defaultErrorReso = new
            BasicMApiResponse(-1, null, null, null, "error");

    /**
     * Converts a cache Response into a mapi response. Header map entries become name-value pairs,
     * or an empty list when headers is null. A non-null result is decoded through
     * MapiProtocol.getResult. The cache flag and last cache time carry over.
     */
    private MApiResponse transferResponse(Response response) {
        List<NameValuePair> headers = new ArrayList<>();
        if (response.headers() != null) {
            Set<Map.Entry<String, String>> entrySet = response.headers().entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                headers.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        Object o = response.result() != null ? MapiProtocol.getResult(response.result()) : null;

        MApiResponse resp = new BasicMApiResponse(response.statusCode(),
                o,
                headers, response.rawData(), response.error(), response.isCache(), response.lastCacheTime());
        return resp;

    }

    /**
     * Reverse conversion, used before caching. Header pairs are folded into a map, so a repeated
     * header name keeps only its last value.
     */
    private Response transferResponse(MApiResponse response) {
        HashMap<String, String> headers = new HashMap<>();
        if (response.headers() != null) {
            for (NameValuePair nv : response.headers()) {
                headers.put(nv.getName(), nv.getValue());
            }
        }
        Response resp = new Response(response.statusCode(),
                response.rawData(),
                headers,
                response.rawData(),
                response.error(),
                response.isCache(),
                response.lastCacheTime());
        return resp;

    }

    /**
     * Pairs a converted request with its response so both travel in one Message.obj to dhandler.
     */
    private static class CacheResult {
        Request request;
        Response response;

        CacheResult(Request request, Response response) {
            this.request = request;
            this.response = response;
        }
    }


    /**
     * These requests supply their cache type through getBableCacheType instead of the
     * defaultCacheType used for other requests.
     */
    private Request transferRequest(BabelMapiRequest request) {

        HashMap<String, String> headers = new HashMap<>();
        if (request.headers() != null) {
            for (NameValuePair nv : (List<NameValuePair>) request.headers()) {
                headers.put(nv.getName(), nv.getValue());
            }
        }

        return new Request(request.url(), request.method(), headers, request.timeout(),
                request.input(), transferCacheType(request.getBableCacheType()));
    }

    /**
     * Entry point for converting any MApiRequest. It dispatches to the BabelMapiRequest overload
     * first, so that request's own cache type wins.
     */
    private Request transferRequest(MApiRequest request) {
        if (request instanceof BabelMapiRequest) {
            return transferRequest((BabelMapiRequest) request);
        }

        HashMap<String, String> headers = new HashMap<>();
        if (request.headers() != null) {
            for (NameValuePair nv : request.headers()) {
                headers.put(nv.getName(), nv.getValue());
            }
        }
        return new Request(request.url(), request.method(), headers, request.timeout(),
                request.input(), transferCacheType(request.defaultCacheType()));
    }

    /**
     * Maps each service cache type to the cache type of the same name. Null or any unlisted value
     * becomes DISABLED, which execObs handles as network only.
     */
    private CacheType transferCacheType(com.dianping.dataservice.mapi.CacheType type) {
        return
                type == com.dianping.dataservice.mapi.CacheType.DISABLED ?
                        CacheType.DISABLED : type == com.dianping.dataservice.mapi.CacheType.NORMAL ?
                        CacheType.NORMAL :
                        type == com.dianping.dataservice.mapi.CacheType.HOURLY ?
                                CacheType.HOURLY :
                                type == com.dianping.dataservice.mapi.CacheType.DAILY ?
                                        CacheType.DAILY :
                                        type == com.dianping.dataservice.mapi.CacheType.CRITICAL ?
                                                CacheType.CRITICAL :
                                                type == com.dianping.dataservice.mapi.CacheType.SERVICE ?
                                                        CacheType.SERVICE : CacheType.DISABLED;


    }



}
