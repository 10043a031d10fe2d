/*
 * Runs nvnetwork requests through IdleFailoverService in three forms: an Observable subscribed on
 * the io scheduler, a callback form whose handler runs on the Android main thread, and a blocking
 * form. The callback form keeps each request's Subscriber in runningRequests until its first
 * response arrives, so that abort can find it and unsubscribe. execSync registers nothing, so
 * abort has no effect on it.
 */
package dianping.com.idleshark;

import android.content.Context;

import com.dianping.nvnetwork.ErrorCode;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;

import dianping.com.idleshark.net.IdleFailoverService;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs requests over the idle tunnel, failing over to HTTP.
 */
public class IdleSharkService {

    private final IdleFailoverService failoverService;
    /**
     * Keyed by the Request object itself. A second callback exec of the same request replaces the
     * earlier subscriber, and abort then stops only the later one.
     */
    private final ConcurrentHashMap<Request, Subscriber<Response>> runningRequests = new ConcurrentHashMap<>();

    public IdleSharkService(Context context) {
        failoverService = new IdleFailoverService(context);
    }

    public Observable<Response> exec(Request request) {
        return failoverService.exec(request).subscribeOn(Schedulers.io());
    }

    /**
     * The handler is called on the main thread.
     */
    public void exec(final Request request, final RequestHandler handler) {
        Subscriber<Response> subscriber = new Subscriber<Response>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A thrown error is turned into an inner-error Response and routed through onNext.
                // The handler therefore hears of it as a response, and the map entry is removed on
                // this path too.
                onNext(new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER).error(e).build());
            }

            @Override
            public void onNext(Response response) {
                runningRequests.remove(request);
                if (response.isSuccess()) {
                    handler.onRequestFinish(request, response);
                } else {
                    handler.onRequestFailed(request, response);
                }
            }
        };
        // The subscriber is registered before subscribing, so an answer that arrives at once still
        // finds the entry to remove.
        runningRequests.put(request, subscriber);
        exec(request).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public Response execSync(Request request) {
        Response inner = new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER).error("inner error idle shark.").build();
        try {
            // firstOrDefault takes only the first response. It returns the prepared inner-error
            // response when the Observable completes without one, and an error raised by the
            // blocking call becomes the response built in the catch.
            return failoverService.exec(request).toBlocking().firstOrDefault(inner);
        } catch (Exception e) {
            return new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER).error(e).build();
        }
    }

    public void abort(Request request) {
        Subscriber<Response> subscriber = runningRequests.remove(request);
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
    }
}
