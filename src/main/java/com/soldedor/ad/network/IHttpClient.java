/*
 * Contract for the OkHttp, common and delegating clients: queued exec with a handler, abort, and
 * blocking execSync.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;

public interface IHttpClient {

    public void exec(IRequest request, MidasRequestHandler handler);

    public void abort(IRequest request);

    public MidasResponse execSync(IRequest request, String httpType);
}
