/*
 * Declares four request operations: an Rx Observable of the response, a handler callback, a
 * directly returned response, and abort.
 */
package dianping.com.remoteshark;

import rx.Observable;

/**
 * Main entry point for remote-shark.
 */
public interface RemoteNetworkService {

    Observable<RemoteResponse> exec(RemoteRequest request);
    
    void exec(RemoteRequest request, RemoteRequestHandler handle);

    RemoteResponse execSync(RemoteRequest request);

    void abort(RemoteRequest request);
}
