/*
 * Sends a Request with an HTTP client wrapper and hands the outcome back to the request through
 * parseResponse or parseError. executeRequest blocks the calling thread; postRequest stores the
 * priority and runs executeRequest on an IO thread. Only status 200 counts as success. Transport
 * failures are mapped to negative codes by dealException.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.network.LogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;
import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Runs a plain Request over HTTP: executeRequest on the caller's thread, postRequest on an IO
 * thread. Afterwards the request holds either its response (HTTP status 200) or an error; any
 * other status becomes an error with that status as its code.
 */
public abstract class AbstractHttpScheduler {

    /**
     * Negative codes keep client-side failures apart from HTTP statuses, which are positive.
     */
    public static final int ERROR_INVALID_URL = -1001;
    public static final int ERROR_OTHER = -599;
    public static final int ERROR_TIMEOUT = -1005;
    public static final int ERROR_UNKNOWN_HOST = -1006;
    public static final int ERROR_CONNECT = -1007;
    public static final int ERROR_SSL = -1008;

    /**
     * Used whenever the request gives a timeout of 0 or less.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 15 * 1000;

    public void executeRequest(Request request) {
        String url = request.getUrl();
        // A missing URL, or one without an http or https scheme, fails before onPreExecute, so the
        // callback gets an error without a pre-execute call.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            request.parseError(new Request.Error(ERROR_INVALID_URL, "request url is invalid, url = " + url));
            return;
        }
        request.onPreExecute();
        HttpRequest httpRequest = null;
        try {
            // Method 0 is sent as GET and 4 as HEAD; every other value is sent as POST.
            switch (request.getMethod()) {
                case 0:
                    httpRequest = HttpRequest.get(url);
                    break;
                case 4:
                    httpRequest = HttpRequest.head(url);
                    break;
                default:
                    httpRequest = HttpRequest.post(url);
            }
            httpRequest.connectTimeout(request.getConnectTimeOut() > 0 ? request.getConnectTimeOut() : DEFAULT_CONNECT_TIMEOUT)
                    .readTimeout(request.getReadTimeOut() > 0 ? request.getReadTimeOut() : DEFAULT_READ_TIMEOUT)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8");
            // The request's own headers are applied after the JSON defaults.
            httpRequest.headers(request.getHeaders());
            if (request.getParams() != null) {
                // Non-null params replace any body set before, in their string form.
                request.setBody(request.getParams().toString());
            }
            // GET and HEAD never carry a body.
            if (request.getBody() != null && request.getMethod() != 0 && request.getMethod() != 4) {
                httpRequest.send(request.getBody());
            }
            // I/O failures from connecting, sending or reading surface as HttpRequestException and
            // are caught below.
            int code = httpRequest.code();
            String body = httpRequest.body();
            if (code == 200) {
                request.parseResponse(new Response(code, body));
            } else {
                // Any other status, e.g. 204 or 404, becomes an error whose code is that status.
                request.parseError(new Request.Error(code, "http code = " + code, code));
            }
        } catch (HttpRequest.HttpRequestException e) {
            int code = dealException(e);
            request.parseError(new Request.Error(code, "HttpRequestException, e = " + e.getMessage()));
        } catch (Exception e) {
            // Anything else, including an exception thrown from parseResponse, becomes
            // ERROR_OTHER.
            request.parseError(new Request.Error(ERROR_OTHER, "OtherException, e = " + e.getMessage()));
        } finally {
            if (httpRequest != null) {
                // The connection is released on every path.
                httpRequest.disconnect();
            }
        }
        if (request.hasError()) {
            LogUtil.e("AbstractHttpScheduler::executeRequest => url = " + url + ", " + request.getError());
        }
    }

    public void postRequest(Request request) {
        postRequest(request, request.getPriority());
    }

    public void postRequest(final Request request, int priority) {
        request.setPriority(priority);
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                executeRequest(request);
            }
        });
    }

    /**
     * Maps the I/O failure under e to an error code.
     */
    protected int dealException(HttpRequest.HttpRequestException e) {
        // Example: a read that times out has a SocketTimeoutException cause and so gives
        // ERROR_TIMEOUT; an IOException of none of the four kinds gives ERROR_OTHER.
        IOException cause = e.getCause();
        if (cause instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        } else if (cause instanceof UnknownHostException) {
            return ERROR_UNKNOWN_HOST;
        } else if (cause instanceof ConnectException) {
            return ERROR_CONNECT;
        } else if (cause instanceof SSLException) {
            return ERROR_SSL;
        }
        return ERROR_OTHER;
    }
}
