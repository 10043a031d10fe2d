package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestHandler;

/**
 * Runs business API requests.
 */
public interface MApiService {

    /**
     * Runs the request in the background; the handler is called on the main thread.
     */
    void exec(MApiRequest req, RequestHandler<MApiRequest, MApiResponse> handler);

    /**
     * Runs the request on the calling thread, never on the main thread.
     */
    MApiResponse execSync(MApiRequest req);

    /**
     * Stops a request given to exec; its handler is not called any more.
     */
    void abort(MApiRequest req, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning);
}
