/*
 * Callback pair that receives the request and its response when a call finishes or fails.
 */
package com.soldedor.ad.network.model;

public interface MidasRequestHandler<T extends MidasRequest,R extends MidasResponse> {

    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
