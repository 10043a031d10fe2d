/*
 * Sends requests through a DefaultMApiService built once from the given Context. execSync chooses
 * GET or POST from the request method and wraps the service's Response in a MidasCommonRespones,
 * while exec always builds a GET from the URL alone. Every call overwrites the single mRequest
 * field, so an instance keeps only its most recent request, and concurrent calls on one instance
 * share that field.
 */
package com.soldedor.ad.network;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.mapi.MapiGzipWarpInputStream;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;
import com.soldedor.ad.network.model.MidasCommonRespones;
import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;

public class MidasCommonClient implements IHttpClient {

    private Context mContext;

    private DefaultMApiService mApiService;

    private Request mRequest;

    public MidasCommonClient(Context mContext) {
        this.mContext = mContext;
        mApiService = new DefaultMApiService(this.mContext);

    }

    @Override
    public void exec(IRequest request, MidasRequestHandler handler) {
        mRequest = new Request.Builder()
                .url(request.getUrl())
                .get();
        mApiService.exec(mRequest, new RequestHandler<Request, Response>() {
            @Override
            public void onRequestFinish(Request request, Response response) {

            }

            @Override
            public void onRequestFailed(Request request, Response response) {
            }
        });
    }

    @Override
    public void abort(IRequest request) {
        if (request != null) {
            mApiService.abort(mRequest, null, false);
        }
    }

    @Override
    public MidasResponse execSync(IRequest request, String httpType) {
        // TextUtils.equals is null-safe and case-sensitive, so a null method or "get" in lowercase
        // falls through to the POST branch.
        if (TextUtils.equals(request.getMethod(), "GET")) {
            mRequest = new Request.Builder()
                    .url(request.getUrl())
                    .method("GET")
                    .build();
        } else {
            // POST wraps the string body in MapiGzipWarpInputStream and sends a Content-Encoding:
            // gzip header with it; getMediaType and isGzip are not read.
            mRequest = new Request.Builder()
                    .url(request.getUrl())
                    .method("POST")
                    .addHeaders("Content-Encoding", "gzip")
                    .input(new MapiGzipWarpInputStream(request.getRequestBody()))
                    .build();
        }

        // Blocks until the service answers. A null Response gives a null MidasResponse; otherwise
        // both the error and the raw Response object are stored on the wrapper.
        Response resp = mApiService.execSync(mRequest);
        MidasResponse response = null;
        if (resp != null) {
            response = new MidasCommonRespones();
            response.setError(resp.error());
            response.setMApiResponse(resp);
        }
        return response;
    }
}
