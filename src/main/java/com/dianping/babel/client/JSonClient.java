/*
 * Client implementation with no behaviour: exec and abort return without acting, and execSync
 * returns null for every request.
 */
package com.dianping.babel.client;

import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;

public class JSonClient implements Client {
    @Override
    public void exec(final Request req, final RequestHandler handler) {
    }

    @Override
    public void abort(Request req, RequestHandler handler, boolean interrupt) {

    }

    @Override
    public Response execSync(Request req) {
        return null;
    }
}
