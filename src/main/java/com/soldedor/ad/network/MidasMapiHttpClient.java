/*
 * Delegating IHttpClient that passes exec, abort and execSync unchanged to the wrapped client.
 * MidasHttpEngine supplies that client either from initMidasHttpEngine or from a caller's
 * argument.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;

public class MidasMapiHttpClient implements IHttpClient {

    private IHttpClient mHttpClient;

    public MidasMapiHttpClient(IHttpClient httpClient) {
        // Not null-checked, so a null client fails on the first forwarded call.
        this.mHttpClient = httpClient;
    }

    @Override
    public void exec(IRequest request, MidasRequestHandler handler) {
        mHttpClient.exec(request, handler);
    }

    @Override
    public void abort(IRequest request) {
        mHttpClient.abort(request);
    }

    @Override
    public MidasResponse execSync(IRequest request, String httpType) {
        return mHttpClient.execSync(request, httpType);
    }
}
