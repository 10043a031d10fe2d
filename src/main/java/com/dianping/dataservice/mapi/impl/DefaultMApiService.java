package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.NovaApplication;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Sends business API requests over http through the network service and decodes the archive each
 * answer carries (see MapiProtocol). A 2xx answer gives the decoded result; any other status, or no
 * answer, gives a failed response whose error is the server's SimpleMsg when the body holds one; a
 * 401 that refuses the token the app still uses is first handed to the application, which signs
 * out. GET answers are kept in memory as the request's CacheType allows.
 */
public class DefaultMApiService implements MApiService {

    private static final String TAG = "mapi";

    /**
     * Status of a response for a request that reached no server.
     */
    private static final int STATUS_NO_ANSWER = -100;

    private static final int CACHE_ENTRIES = 100;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads: a request in flight does not keep the process alive.
            Thread t = new Thread(r, "mapi");
            t.setDaemon(true);
            return t;
        }
    });

    private final NVDefaultNetworkService networkService;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Requests given to exec and not yet finished or aborted.
     */
    private final ConcurrentHashMap<MApiRequest, Future<?>> runningRequests = new ConcurrentHashMap<MApiRequest, Future<?>>();

    /**
     * Network requests given to exec(Request, RequestHandler), and what was sent for them.
     */
    private final ConcurrentHashMap<Request, Request> runningNetworkRequests = new ConcurrentHashMap<Request, Request>();

    /**
     * Last answers by cache key, least recently used first.
     */
    private final LinkedHashMap<String, MApiResponse> cache = new LinkedHashMap<String, MApiResponse>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, MApiResponse> eldest) {
            return size() > CACHE_ENTRIES;
        }
    };

    public DefaultMApiService(Context context) {
        this.context = context.getApplicationContext();
        networkService = new NVDefaultNetworkService.Builder(context)
                .enableMock(true)
                .build();
    }

    /**
     * A last change to every network request before it is sent; a subclass may rewrite the url,
     * add headers or set a proxy. This one sends the request as built.
     */
    protected Request transferRequest(Request rawRequest) {
        return rawRequest;
    }

    @Override
    public void exec(final MApiRequest req, final com.dianping.dataservice.RequestHandler<MApiRequest, MApiResponse> handler) {
        // A request that is already running is only logged; its handler hears of it once.
        if (runningRequests.containsKey(req)) {
            Log.e(TAG, "cannot exec duplicate request (same instance)");
            return;
        }
        if (handler != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.onRequestStart(req);
                }
            });
        }
        final FutureTask<?>[] self = new FutureTask<?>[1];
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                final String token = token();
                MApiResponse answer;
                try {
                    answer = execSync(req, handler);
                } catch (RuntimeException e) {
                    Log.e(TAG, "request failed: " + req.url(), e);
                    answer = new BasicMApiResponse(STATUS_NO_ANSWER, null, null, null, e);
                }
                final MApiResponse resp = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An aborted request is no longer listed, and its handler is not called.
                        if (!runningRequests.remove(req, self[0])) {
                            return;
                        }
                        // The server refused the token that the app still signs in with: the application signs out.
                        if (resp.statusCode() == 401 && resp.error() instanceof SimpleMsg && token != null
                                && token.length() > 0 && token.equals(token()) && context instanceof NovaApplication) {
                            ((NovaApplication) context).responseUnauthorized((SimpleMsg) resp.error());
                        }
                        if (handler == null) {
                            return;
                        }
                        if (resp.error() == null) {
                            handler.onRequestFinish(req, resp);
                        } else {
                            handler.onRequestFailed(req, resp);
                        }
                    }
                });
            }
        }, null);
        // Listed before it starts, so its answer always finds it.
        self[0] = task;
        runningRequests.put(req, task);
        EXECUTOR.execute(task);
    }

    @Override
    public MApiResponse execSync(MApiRequest req) {
        return execSync(req, null);
    }

    @Override
    public void abort(MApiRequest req, com.dianping.dataservice.RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        // Unknown or finished requests are ignored.
        Future<?> future = runningRequests.remove(req);
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Sends a network request as it is, after transferRequest; the handler hears of it with the
     * caller's own request.
     */
    public void exec(final Request req, final RequestHandler<Request, Response> handler) {
        Request sent = transferRequest(req);
        runningNetworkRequests.put(req, sent);
        networkService.exec(sent, new RequestHandler<Request, Response>() {
            @Override
            public void onRequestFinish(Request request, Response response) {
                runningNetworkRequests.remove(req);
                handler.onRequestFinish(req, response);
            }

            @Override
            public void onRequestFailed(Request request, Response response) {
                runningNetworkRequests.remove(req);
                handler.onRequestFailed(req, response);
            }
        });
    }

    public Response execSync(Request req) {
        return networkService.execSync(transferRequest(req));
    }

    public void abort(Request req, RequestHandler<Request, Response> handler, boolean mayInterruptIfRunning) {
        Request sent = runningNetworkRequests.remove(req);
        if (sent != null) {
            networkService.abort(sent);
        }
    }

    /**
     * The device id the service provider gives, or null without a provider.
     */
    public String getDpid() {
        MApiServiceProvider provider = provider();
        return provider == null ? null : provider.dpid();
    }

    /**
     * Drops the cached answer of the request, so that its next GET goes to the server.
     */
    public void remove(MApiRequest req) {
        String cacheKey = req instanceof BasicMApiRequest ? ((BasicMApiRequest) req).cacheKey() : req.url();
        synchronized (cache) {
            cache.remove(cacheKey);
        }
    }

    /**
     * A line on the state of the service, for a diagnosis report.
     */
    public String diagnosisInfo() {
        int cached;
        synchronized (cache) {
            cached = cache.size();
        }
        return "running=" + runningRequests.size() + ", cached=" + cached
                + ", provider=" + (provider() != null) + ", dpid=" + getDpid();
    }

    private MApiResponse execSync(MApiRequest req, com.dianping.dataservice.RequestHandler handler) {
        CacheType type = req.defaultCacheType() == null ? CacheType.DISABLED : req.defaultCacheType();
        String cacheKey = null;
        MApiResponse cached = null;
        // Only GET answers are cached.
        if (type != CacheType.DISABLED && "GET".equalsIgnoreCase(req.method())) {
            cacheKey = req instanceof BasicMApiRequest ? ((BasicMApiRequest) req).cacheKey() : req.url();
            synchronized (cache) {
                cached = cache.get(cacheKey);
            }
            if (cached != null && isFresh(type, cached)) {
                return cached;
            }
        }

        MApiResponse resp = send(req, handler);
        // A try that reached no server is made once more when the request allows fail-over.
        if (resp.statusCode() <= 0 && req instanceof BasicMApiRequest && ((BasicMApiRequest) req).isFailOver()) {
            resp = send(req, handler);
        }

        if (cacheKey != null) {
            if (resp.error() == null) {
                synchronized (cache) {
                    cache.put(cacheKey, new BasicMApiResponse(resp.statusCode(), resp.result(), resp.headers(),
                            resp.rawData(), null, true, System.currentTimeMillis()));
                }
            } else if (type == CacheType.CRITICAL && cached != null) {
                // A critical request falls back to its last answer, of any age.
                return cached;
            }
        }
        return resp;
    }

    private MApiResponse send(MApiRequest req, com.dianping.dataservice.RequestHandler handler) {
        Request nvRequest = toNetworkRequest(req, handler);
        if (req instanceof BasicMApiRequest && ((BasicMApiRequest) req).processRequestHandler() != null) {
            nvRequest = ((BasicMApiRequest) req).processRequestHandler().processRequest(nvRequest);
        }
        Response nvResponse;
        try {
            nvResponse = networkService.execSync(transferRequest(nvRequest));
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + req.url(), e);
            return new BasicMApiResponse(STATUS_NO_ANSWER, null, null, null, e);
        }
        return toMApiResponse(nvResponse);
    }

    private Request toNetworkRequest(final MApiRequest req, final com.dianping.dataservice.RequestHandler handler) {
        HashMap<String, String> headers = new HashMap<String, String>();
        MApiServiceProvider provider = provider();
        if (provider != null && provider.defaultHeaders() != null) {
            for (NameValuePair nv : provider.defaultHeaders()) {
                headers.put(nv.getName(), nv.getValue());
            }
        }
        if (req.headers() != null) {
            for (NameValuePair nv : req.headers()) {
                // Headers with a repeated name collapse to the last value.
                headers.put(nv.getName(), nv.getValue());
            }
        }
        InputStream input = req.input();
        if (input instanceof MApiFormInputStream && !containsIgnoreCase(headers, "Content-Type")) {
            headers.put("Content-Type", MApiFormInputStream.CONTENT_TYPE);
        }
        // Progress is reported for uploads; a form body is sent whole.
        if (input != null && !(input instanceof MApiFormInputStream) && handler != null) {
            input = new ProgressInputStream(input, req, handler);
        }
        Request.Builder builder = new Request.Builder()
                .url(req.url())
                .method(req.method() == null ? "GET" : req.method().toUpperCase())
                .input(input)
                .defaultCacheType(com.dianping.nvnetwork.cache.CacheType.DISABLED)
                .headers(headers);
        if (req.timeout() > 0) {
            builder.timeout((int) req.timeout());
        }
        return builder.build();
    }

    private MApiResponse toMApiResponse(Response response) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        if (response.headers() != null) {
            for (Map.Entry<String, String> entry : response.headers().entrySet()) {
                headers.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        int status = response.statusCode();
        byte[] body = response.result() != null ? response.result() : response.rawData();
        if (status / 100 == 2 && response.error() == null) {
            try {
                Object result = MapiProtocol.readResult(MapiProtocol.decrypt(body));
                return new BasicMApiResponse(status, result, headers, body, null);
            } catch (Exception e) {
                Log.e(TAG, "cannot decode answer", e);
                return new BasicMApiResponse(status, null, headers, body, e);
            }
        }
        // The server tells what went wrong with an archived SimpleMsg in the body.
        Object error = null;
        if (status > 0 && body != null && body.length > 0) {
            try {
                Object result = MapiProtocol.readResult(MapiProtocol.decrypt(body));
                if (result instanceof DPObject) {
                    error = ((DPObject) result).decodeToObject(SimpleMsg.DECODER);
                }
            } catch (Exception e) {
                // Not an archive: the status tells all.
            }
        }
        if (error == null) {
            error = response.error() != null ? response.error() : BasicMApiResponse.ERROR_STATUS;
        }
        return new BasicMApiResponse(status, null, headers, body, error);
    }

    /**
     * Whether a cached answer may stand in for the server under the given type.
     */
    private static boolean isFresh(CacheType type, MApiResponse cached) {
        long age = System.currentTimeMillis() - cached.lastCacheTime();
        if (age < 0) {
            // The clock moved back.
            return false;
        }
        switch (type) {
            case NORMAL:
                return age <= 5 * 60 * 1000L;
            case HOURLY:
                return age <= 60 * 60 * 1000L;
            case DAILY:
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                return cached.lastCacheTime() >= today.getTimeInMillis();
            case SERVICE:
                return age <= maxAge(cached.headers()) * 1000L;
            default:
                // CRITICAL asks the server first.
                return false;
        }
    }

    /**
     * Seconds from the answer's "Cache-Control: max-age=N", or 0 without one.
     */
    private static long maxAge(List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair nv : headers) {
                if ("Cache-Control".equalsIgnoreCase(nv.getName()) && nv.getValue() != null) {
                    for (String part : nv.getValue().split(",")) {
                        part = part.trim();
                        if (part.startsWith("max-age=")) {
                            try {
                                return Long.parseLong(part.substring("max-age=".length()));
                            } catch (NumberFormatException e) {
                                return 0;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    private static boolean containsIgnoreCase(Map<String, String> headers, String name) {
        for (String key : headers.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token that requests carry, or null without a provider.
     */
    private static String token() {
        MApiServiceProvider provider = provider();
        return provider == null ? null : provider.token();
    }

    private static MApiServiceProvider provider() {
        try {
            return MApiServiceConfig.getProvider();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Tells the handler on the main thread how much of the body has been sent.
     */
    private class ProgressInputStream extends FilterInputStream {
        private final MApiRequest req;
        private final com.dianping.dataservice.RequestHandler<MApiRequest, MApiResponse> handler;
        private final int total;
        private int count;

        ProgressInputStream(InputStream in, MApiRequest req, com.dianping.dataservice.RequestHandler<MApiRequest, MApiResponse> handler) {
            super(in);
            this.req = req;
            this.handler = handler;
            int available;
            try {
                available = in.available();
            } catch (IOException e) {
                available = 0;
            }
            this.total = available;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                progress(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            if (n > 0) {
                progress(n);
            }
            return n;
        }

        private void progress(int n) {
            count += n;
            final int sent = count;
            final int all = Math.max(total, count);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (runningRequests.containsKey(req)) {
                        handler.onRequestProgress(req, sent, all);
                    }
                }
            });
        }
    }
}
