package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

import rx.Observable;

/**
 * A response cache; a lookup emits one Response whose isSuccess() tells whether it may be used.
 */
public interface RxCacheService {

    Observable<Response> exec(Request req);

    boolean put(Request key, Response response);

    void remove(Request key);

    void clear();
}
