/*
 * Runs a request of type T: asynchronously with a handler, abortable, or synchronously returning
 * its response R.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

/**
 * Runs one kind of request.
 */
public interface Client<T extends Request, R extends Response> {

    void exec(T req, RequestHandler<T, R> handler);

    void abort(T req, RequestHandler<T, R> handler, boolean interrupt);

    R execSync(T req);
}
