/*
 * Wraps another MApiService: exec() asks the subclass's wrap() for a replacement request, sends
 * that instead, and relays every callback with the caller's own request, so handlers can match it
 * against the one they passed. The running map links each caller request to its in-flight wrapper,
 * which is how abort() finds what to cancel. execSync() wraps too, but is not tracked.
 */
package com.dianping.serviceimpl.data;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends each request wrapped by wrap() through the service it wraps. Handlers get the caller's
 * own request back, start and progress too, and abort finds the wrapped
 * one sent for it.
 */
public abstract class WrapperMApiService implements MApiService {

    private final MApiService service;

    /**
     * Keyed by the caller's request. An entry is added in exec() and removed on finish, on failure
     * or on abort. Executing the same request again before it ends replaces its entry.
     */
    private final ConcurrentHashMap<MApiRequest, WrapperMApiRequest> running = new ConcurrentHashMap<MApiRequest, WrapperMApiRequest>();

    public WrapperMApiService(MApiService service) {
        this.service = service;
    }

    public abstract WrapperMApiRequest wrap(MApiRequest req);

    @Override
    public void exec(final MApiRequest req, final RequestHandler<MApiRequest, MApiResponse> handler) {
        WrapperMApiRequest wrapped = wrap(req);
        // The entry is stored before the send, so an abort issued right after exec(), or a
        // callback fired during service.exec, already finds it.
        running.put(req, wrapped);
        service.exec(wrapped, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestStart(MApiRequest r) {
                if (handler != null) {
                    // The caller's request is passed on, not the wrapper r the inner service
                    // reports.
                    handler.onRequestStart(req);
                }
            }

            @Override
            public void onRequestProgress(MApiRequest r, int count, int total) {
                if (handler != null) {
                    handler.onRequestProgress(req, count, total);
                }
            }

            @Override
            public void onRequestFinish(MApiRequest r, MApiResponse resp) {
                // Removal happens before the handler runs, so a handler that exec()s the same
                // request again keeps the fresh entry.
                running.remove(req);
                if (handler != null) {
                    handler.onRequestFinish(req, resp);
                }
            }

            @Override
            public void onRequestFailed(MApiRequest r, MApiResponse resp) {
                running.remove(req);
                if (handler != null) {
                    handler.onRequestFailed(req, resp);
                }
            }
        });
    }

    @Override
    public MApiResponse execSync(MApiRequest req) {
        // Not stored in running, so abort() cannot reach a synchronous call.
        return service.execSync(wrap(req));
    }

    @Override
    public void abort(MApiRequest req, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        // Aborting a request that was never sent, or has already ended, does nothing. The caller's
        // handler argument is not used.
        WrapperMApiRequest wrapped = running.remove(req);
        if (wrapped != null) {
            service.abort(wrapped, null, mayInterruptIfRunning);
        }
    }
}
