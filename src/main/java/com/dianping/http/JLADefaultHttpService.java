/*
 * Adapts the dataservice HttpService API onto an NVDefaultNetworkService: each HttpRequest is
 * converted into a network Request and run through an HttpInterceptor, and each network Response
 * is converted back into an HttpResponse. Asynchronous requests are tracked in runningRequests
 * from exec until their finish or failure callback, or until abort removes them. The map is keyed
 * by request instance, which is what blocks duplicate submission. execSync skips this tracking.
 */
package com.dianping.http;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.nvnetwork.FullRequestHandler;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JLADefaultHttpService implements HttpService {

    private static final String TAG = "http";

    /**
     * Maps each in-flight caller request to its adapter, so abort can find the network Request to
     * cancel.
     */
    private ConcurrentHashMap<HttpRequest, HttpRequestHandler> runningRequests = new ConcurrentHashMap<HttpRequest, HttpRequestHandler>();

    private HttpInterceptor httpInterceptor = new HttpInterceptor();

    private NVDefaultNetworkService networkService;

    public JLADefaultHttpService(Context context) {
        networkService = new NVDefaultNetworkService.Builder(context)
                .addInterceptor(httpInterceptor)
                .enableMock(true)
                .build();
    }

    @Override
    public void exec(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler) {
        // A request instance already in flight is rejected with only a log line; its handler gets
        // no callback.
        if (!runningRequests.containsKey(req)) {
            Request nvReq = transferRequest(req);
            HttpRequestHandler nvHandler = new HttpRequestHandler(req, nvReq, handler);
            // Registered before exec, so a callback that arrives during exec finds the entry to
            // remove.
            runningRequests.put(req, nvHandler);
            networkService.exec(nvReq, nvHandler);
        } else {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
        }
    }

    @Override
    public HttpResponse execSync(HttpRequest req) {
        HttpResponse response;
        try {
            Response resp = networkService.execSync(transferRequest(req));
            response = transferResponse(resp);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one during conversion, yields status -100 with the exception
            // attached and null body and headers.
            response = new BasicHttpResponse(-100, null, null, e);
        }
        return response;
    }

    @Override
    public void abort(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning) {
        // Abort does not call the caller's handler itself; an unknown or already finished request
        // is ignored.
        HttpRequestHandler nvHandler = runningRequests.remove(req);
        if (nvHandler != null) {
            networkService.abort(nvHandler.nvRequest);
        }
    }

    /**
     * Forwards network callbacks to the caller's handler, passing the original HttpRequest rather
     * than the network Request.
     */
    private class HttpRequestHandler implements FullRequestHandler {

        HttpRequest req;
        Request nvRequest;
        RequestHandler<HttpRequest, HttpResponse> handler;

        public HttpRequestHandler(HttpRequest request, Request nvRequest,
                                  RequestHandler<HttpRequest, HttpResponse> handler) {
            this.req = request;
            this.nvRequest = nvRequest;
            this.handler = handler;
        }

        @Override
        public void onRequestStart(Request request) {
            // Start and progress events reach only handlers that implement FullRequestHandle.
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestStart(req);
            }
        }

        @Override
        public void onRequestProgress(Request request, int count, int total) {
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestProgress(req, count, total);
            }
        }

        @Override
        public void onRequestFinish(Request request, Response response) {
            // The handler is notified before the entry is removed, so during the callback the
            // request still counts as running and re-exec of the same instance would be rejected.
            handler.onRequestFinish(req, transferResponse(response));
            runningRequests.remove(req);
        }

        @Override
        public void onRequestFailed(Request request, Response response) {
            handler.onRequestFailed(req, transferResponse(response));
            runningRequests.remove(req);
        }
    }

    protected Request transferRequest(HttpRequest request) {
        HashMap<String, String> headers = new HashMap<>();
        // Headers go into a map, so a repeated header name keeps only its last value.
        if (request.headers() != null) {
            for (NameValuePair nv : request.headers()) {
                headers.put(nv.getName(), nv.getValue());
            }
        }
        boolean disableCatUpload = false;
        // Only BasicHttpRequest carries the disableCatUpload flag; other requests keep statistics
        // enabled.
        if (request instanceof BasicHttpRequest) {
            disableCatUpload = ((BasicHttpRequest) request).disableCatUpload();
        }
        // Response caching is always disabled at this layer, and the long timeout is narrowed to
        // int.
        Request nvReq = new Request.Builder()
                .url(request.url())
                .method(request.method())
                .input(request.input())
                .defaultCacheType(CacheType.DISABLED)
                .timeout((int) request.timeout())
                .disableStatistics(disableCatUpload)
                .headers(headers)
                .build();
        return nvReq;
    }

    protected HttpResponse transferResponse(Response response) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // Null headers become an empty list; status, body and error are copied as given.
        if (response.headers() != null) {
            Set<Map.Entry<String, String>> entrySet = response.headers().entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                headers.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        BasicHttpResponse resp = new BasicHttpResponse(
                response.statusCode(), response.result(), headers, response.error());
        return resp;
    }

}
