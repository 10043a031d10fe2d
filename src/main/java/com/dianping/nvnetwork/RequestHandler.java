package com.dianping.nvnetwork;

/**
 * Callback for one request. The type bounds keep the erased methods at (Request, Response), so a
 * raw handler can override them with those types.
 */
public interface RequestHandler<T extends Request, R extends Response> {

    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
