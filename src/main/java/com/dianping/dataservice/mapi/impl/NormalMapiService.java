/*
 * Sends business API requests over HttpURLConnection and turns each reply into a BasicMApiResponse
 * whose body is decoded through MapiProtocol. exec runs execSync on a shared daemon pool and posts
 * the outcome to the main thread for the handler, while execSync can be called directly and blocks
 * until the reply is read. runningRequests links the two: exec adds an entry, the main-thread
 * delivery removes it, and abort removes it first so that handler is skipped.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.model.SimpleMsg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.FutureTask;

/**
 * The plain service used when DefaultMApiService can't be made: each request goes straight out
 * over HttpURLConnection, with no cache, interceptor or debug settings. Answers are decoded as in
 * DefaultMApiService.
 */
public class NormalMapiService implements MApiService {

    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so concurrent requests
     * do not wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads: a request in flight does not keep the process alive.
            Thread t = new Thread(r, "mapi-normal");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An entry lives from exec until delivery or abort; only a request still present here gets its
     * handler called.
     */
    private final ConcurrentHashMap<MApiRequest, FutureTask<Void>> runningRequests = new ConcurrentHashMap<MApiRequest, FutureTask<Void>>();

    public NormalMapiService(Context context) {
    }

    @Override
    public void exec(final MApiRequest request, final RequestHandler<MApiRequest, MApiResponse> handler) {
        // A request already in flight is not sent again, and this call's handler is not kept, so
        // only the first handler hears the answer.
        if (runningRequests.containsKey(request)) {
            return;
        }
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                final MApiResponse resp = execSync(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Delivery is decided here on the main thread: if abort already removed
                        // the entry, remove returns null and the reply is dropped.
                        if (runningRequests.remove(request) == null || handler == null) {
                            return;
                        }
                        // Only a response with no error object counts as finished; HTTP errors and
                        // exceptions both go to onRequestFailed.
                        if (resp.error() == null) {
                            handler.onRequestFinish(request, resp);
                        } else {
                            handler.onRequestFailed(request, resp);
                        }
                    }
                });
            }
        }, null);
        // The entry is put before the task is queued, so it is there when the delivery step
        // removes it.
        runningRequests.put(request, task);
        EXECUTOR.execute(task);
    }

    @Override
    public MApiResponse execSync(MApiRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            // A null method means GET; others are upper-cased, so "post" becomes "POST".
            String method = request.method() == null ? "GET" : request.method().toUpperCase();
            conn.setRequestMethod(method);
            // The timeout, in milliseconds, applies to connecting and to each read; zero or less
            // keeps the connection defaults.
            if (request.timeout() > 0) {
                conn.setConnectTimeout((int) request.timeout());
                conn.setReadTimeout((int) request.timeout());
            }
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            try {
                // Default headers go first, so a request header of the same name replaces them in
                // setRequestProperty.
                if (MApiServiceConfig.getProvider().defaultHeaders() != null) {
                    headers.addAll(MApiServiceConfig.getProvider().defaultHeaders());
                }
            } catch (IllegalStateException e) {
                // No provider: only the request's own headers go out.
            }
            if (request.headers() != null) {
                headers.addAll(request.headers());
            }
            for (NameValuePair nv : headers) {
                conn.setRequestProperty(nv.getName(), nv.getValue());
            }
            InputStream input = request.input();
            if (input != null) {
                // The form content type is added only when no header has set Content-Type.
                if (input instanceof MApiFormInputStream && conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", MApiFormInputStream.CONTENT_TYPE);
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                copy(input, out);
                out.close();
            }
            int status = conn.getResponseCode();
            // From 400 on the body comes from the error stream, which can be null; the body then
            // stays empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
                in.close();
            }
            List<NameValuePair> respHeaders = new ArrayList<NameValuePair>();
            // The first value of each header is kept; the null key, HttpURLConnection's status
            // line, is left out.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    respHeaders.add(new BasicNameValuePair(entry.getKey(), entry.getValue().get(0)));
                }
            }
            conn.disconnect();
            byte[] raw = body.toByteArray();
            // Any 2xx status is decoded; a body that fails to decode still returns its status and
            // raw bytes, with the exception as error.
            if (status / 100 == 2) {
                try {
                    return new BasicMApiResponse(status, MapiProtocol.readResult(MapiProtocol.decrypt(raw)),
                            respHeaders, raw, null);
                } catch (Exception e) {
                    return new BasicMApiResponse(status, null, respHeaders, raw, e);
                }
            }
            // Other statuses carry a SimpleMsg when the body decodes to one, else ERROR_STATUS.
            Object error = BasicMApiResponse.ERROR_STATUS;
            try {
                Object result = MapiProtocol.readResult(MapiProtocol.decrypt(raw));
                SimpleMsg msg = result instanceof DPObject ? ((DPObject) result).decodeToObject(SimpleMsg.DECODER) : null;
                if (msg != null) {
                    error = msg;
                }
            } catch (Exception e) {
                // Not an archive: the status tells all.
            }
            return new BasicMApiResponse(status, null, respHeaders, raw, error);
        } catch (Exception e) {
            // A failure before a reply, such as a timeout, gives status -100 with no headers or
            // body.
            return new BasicMApiResponse(-100, null, null, null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean mayInterruptIfRunning) {
        // With the entry gone the delivery step skips the handler, even when the reply has already
        // arrived.
        FutureTask<Void> task = runningRequests.remove(request);
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
