// Stand-in for the nvnetwork HTTP service contract: one request in, an observable response out.
package com.dianping.nvnetwork.http;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import rx.Observable;

public interface RxHttpService {

    Observable<Response> exec(Request request);
}
