/*
 * Sends a request as an Observable, through a callback handler, or blocking, and can abort one.
 */
package com.dianping.nvnetwork;

import rx.Observable;

public interface NVNetworkService {

    Observable<Response> exec(Request request);

    void exec(Request request, RequestHandler handler);

    Response execSync(Request request);

    void abort(Request request);
}
