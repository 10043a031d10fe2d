// Stand-in for the vendor data-service library: a request callback that also hears start and progress.
package com.dianping.dataservice;

public interface FullRequestHandle<T extends Request, R extends Response> extends RequestHandler<T, R> {

    void onRequestStart(T req);

    /**
     * count of total bytes sent so far.
     */
    void onRequestProgress(T req, int count, int total);
}
