package com.dianping.nvnetwork;

/**
 * A handler that also hears when a request starts and how far its body has been sent.
 */
public interface FullRequestHandler extends RequestHandler<Request, Response> {

    void onRequestStart(Request request);

    void onRequestProgress(Request request, int count, int total);
}
