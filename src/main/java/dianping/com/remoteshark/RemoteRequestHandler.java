package dianping.com.remoteshark;

/**
 * Callback for one remote request.
 */
public interface RemoteRequestHandler {

    void onRequestFinish(RemoteRequest request, RemoteResponse response);

    void onRequestFailed(RemoteRequest request, RemoteResponse response);
}
