// Stand-in for the vendor data-service library: the callback of an asynchronous request.
package com.dianping.dataservice;

/**
 * Gets exactly one of the two calls for each request run; start and progress are optional.
 */
public interface RequestHandler<T extends Request, R extends Response> {

    default void onRequestStart(T req) {
    }

    /**
     * count of total bytes sent so far.
     */
    default void onRequestProgress(T req, int count, int total) {
    }

    void onRequestFinish(T req, R resp);

    void onRequestFailed(T req, R resp);
}
