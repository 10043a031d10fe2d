package com.dianping.app;

/**
 * Receives the answer of a request the statistics SDK asked the app to send.
 */
public interface INetworkCallback {

    /**
     * The response body as text; "" when the request failed or came back empty.
     */
    void success(String result);
}
