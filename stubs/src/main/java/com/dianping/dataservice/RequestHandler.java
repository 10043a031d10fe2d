// Stand-in for the vendor data-service library: the callback of an asynchronous request.
package com.dianping.dataservice;

/**
 * Gets exactly one of the two calls for each request run.
 */
public interface RequestHandler<T extends Request, R extends Response> {

    void onRequestFinish(T req, R resp);

    void onRequestFailed(T req, R resp);
}
