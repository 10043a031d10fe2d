/*
 * Turns a cache store into a reactive cache. exec looks up the request URL in the wrapped
 * ICacheOperate, lets the subclass's checkCache turn the entry into a Response, and drops the
 * entry when that response is not successful. Writes store the response body with the current time
 * and its headers serialized as a JSON object string, which checkCache can turn back into a map.
 */
package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class RxBaseCacheService implements RxCacheService, ICacheOperate {

    private ICacheOperate cacheOperate;

    public RxBaseCacheService(ICacheOperate cacheOperate) {
        this.cacheOperate = cacheOperate;
    }

    @Override
    public Observable<Response> exec(final Request req) {
        // The lookup runs anew on each subscription, not when exec is called. A miss is emitted as
        // a null Cache, so checkCache still produces a response.
        Observable<Response> obs = Observable.create(new Observable.OnSubscribe<Cache>() {
            @Override
            public void call(Subscriber<? super Cache> subscriber) {
                subscriber.onNext(cacheOperate.get(req.url()));
                subscriber.onCompleted();
            }
        }).map(new Func1<Cache, Response>() {
            @Override
            public Response call(Cache cache) {
                Response result = checkCache(req, cache);
                // An entry that exists but is judged unusable is evicted by URL, so the next
                // lookup misses.
                if (cache != null && !result.isSuccess()) remove(req);
                return result;
            }
        });
        return obs;
    }

    @Override
    public Cache get(String key) {
        return cacheOperate.get(key);
    }

    @Override
    public int put(Cache item) {
        return cacheOperate.put(item);
    }

    @Override
    public void remove(String key) {
        cacheOperate.remove(key);
    }

    @Override
    public boolean put(Request key, Response response) {
        // Returns false without writing when the request, the response or its body is null.
        // Otherwise it returns true only if the underlying put reports a positive result.
        return key != null && response != null && response.result() != null
                && put(new Cache(
                key.url(),
                response.result(),
                System.currentTimeMillis(),
                headerListToJsonString(response.headers())))
                > 0;
    }

    @Override
    public void remove(Request key) {
        remove(key.url());
    }

    @Override
    public void clear() {
        cacheOperate.clear();
    }

    protected abstract Response checkCache(Request req, Cache cache);

    protected HashMap<String, String> jsonStringToHeaderList(String headers) {
        if (headers == null)
            return null;
        HashMap<String, String> result = new HashMap<>();

        try {
            JSONObject json = new JSONObject(headers);
            Iterator<String> nameItr = json.keys();
            while (nameItr.hasNext()) {
                String n = nameItr.next();
                result.put(n, json.getString(n));
            }
        } catch (JSONException e) {
            // Malformed header JSON surfaces as an unchecked exception, which inside exec's map
            // becomes an error on the stream.
            throw new RuntimeException(e);
        }

        return result;
    }

    protected String headerListToJsonString(HashMap<String, String> headers) {
        if (headers == null)
            return null;
        JSONObject result = new JSONObject();

        try {
            for (Map.Entry<String, String> pair : headers.entrySet()) {
                // Keys are lowercased, so names differing only in case collapse into one JSON key,
                // and which value survives depends on HashMap iteration order.
                String key = pair.getKey().toLowerCase();
                String value = pair.getValue();
                result.put(key, value);
            }
        } catch (JSONException e) {
        }

        return result.toString();
    }
}
