// Stand-in for the nvnetwork plain-HTTP service: sends each request with HttpURLConnection.
package com.dianping.nvnetwork.http.impl;

import com.dianping.nvnetwork.ErrorCode;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.httpdns.HttpDnsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import rx.Observable;
import rx.Subscriber;

public class RxDefaultHttpService implements RxHttpService {

    private static final int DEFAULT_TIMEOUT = 15000;

    private final Random random = new Random();

    /**
     * The request is sent on the subscribing thread, once per subscription.
     */
    @Override
    public Observable<Response> exec(final Request request) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                Response response = execSync(request);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Never throws: a request that gets no answer gives a negative status code with the exception
     * as error. Only a 2xx answer is a success; every answer keeps its body as result.
     */
    public Response execSync(Request request) {
        if (NVGlobal.debug()) {
            if (NVGlobal.debugDelay() > 0) {
                try {
                    Thread.sleep(NVGlobal.debugDelay());
                } catch (InterruptedException e) {
                }
            }
            if (random.nextInt(100) < NVGlobal.debugErrorPercent()) {
                return new Response.Builder().statusCode(ErrorCode.CODE_ERROR_INNER)
                        .error("debug error").build();
            }
        }

        HttpURLConnection conn = null;
        int stage = ErrorCode.HTTP_CODE_CANNOT_SEND_REQUEST;
        try {
            if (request.proxy() != null) {
                conn = (HttpURLConnection) new URL(request.url()).openConnection(request.proxy());
                if (conn instanceof HttpsURLConnection) {
                    if (request.sslSocketFactory() != null) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(request.sslSocketFactory());
                    }
                    if (request.hostnameVerifier() != null) {
                        ((HttpsURLConnection) conn).setHostnameVerifier(request.hostnameVerifier());
                    }
                }
            } else {
                conn = HttpDnsUtil.getURLConnection(request.url(), request.hostnameVerifier(), request.sslSocketFactory());
            }
            int timeout = request.timeout() > 0 ? request.timeout() : DEFAULT_TIMEOUT;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            String method = request.method() == null ? "GET" : request.method().toUpperCase();
            conn.setRequestMethod(method);
            if (request.headers() != null) {
                for (Map.Entry<String, String> e : request.headers().entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }

            InputStream input = request.input();
            boolean hasBody = input != null && !"GET".equals(method) && !"HEAD".equals(method);
            conn.setDoOutput(hasBody);
            conn.connect();

            stage = ErrorCode.HTTP_CODE_SENDING_REQUEST;
            if (hasBody) {
                OutputStream out = conn.getOutputStream();
                copy(input, out);
                out.close();
            }

            int statusCode = conn.getResponseCode();
            stage = ErrorCode.HTTP_CODE_READ_STREAM;
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = null;
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                copy(in, bos);
                in.close();
                body = bos.toByteArray();
            }
            return new Response.Builder().statusCode(statusCode).headers(headers).result(body)
                    .success(statusCode / 100 == 2).build();
        } catch (Exception e) {
            int code = stage;
            if (e instanceof SocketTimeoutException) {
                code = stage == ErrorCode.HTTP_CODE_CANNOT_SEND_REQUEST
                        ? ErrorCode.HTTP_CODE_SENDING_REQUEST_CONNECTION_TIMEOUT
                        : ErrorCode.HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT;
            }
            return new Response.Builder().statusCode(code).error(e).build();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
    }
}
