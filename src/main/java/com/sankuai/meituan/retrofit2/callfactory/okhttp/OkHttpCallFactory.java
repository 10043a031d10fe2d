/*
 * A RawCall.Factory backed by an OkHttpClient. get() wraps each retrofit Request in an OkHttpCall.
 * On execute, that call converts the request to an OkHttp request, runs it synchronously, and
 * adapts the OkHttp Response back to a RawResponse. Each call runs at most once, and clone() gives
 * a fresh call for the same request. cancel() may come from another thread before or during
 * execute.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * A {@link com.sankuai.meituan.retrofit2.raw.RawCall.Factory} which uses OkHttp to send requests.
 */
public final class OkHttpCallFactory implements RawCall.Factory {

    /**
     * Create an instance using {@code client} for transport.
     */
    public static OkHttpCallFactory create(OkHttpClient client){
        return new OkHttpCallFactory(client);
    }

    private OkHttpClient okHttpClient;

    private OkHttpCallFactory(OkHttpClient okHttpClient) {
        // A null client is rejected here, at creation, instead of failing at the first request.
        if (okHttpClient == null) throw new NullPointerException("client == null");
        this.okHttpClient = okHttpClient;
    }

    @Override
    public RawCall get(Request request) {
        // Each get returns a new call; the only thing calls share is the client.
        return new OkHttpCall(okHttpClient, request);
    }

    private static class OkHttpCall implements RawCall{

        private OkHttpClient okHttpClient;
        private Request originalRequest;

        /**
         * Set under this object's lock in execute, but read without the lock in isExecuted.
         */
        private boolean executed;
        /**
         * Volatile so that a cancel made on another thread is seen by execute's check without
         * taking the lock.
         */
        private volatile boolean canceled;
        /**
         * Null until execute creates it. It is written and read only under this object's lock.
         */
        private Call rawCall;

        OkHttpCall(OkHttpClient client, Request originalRequest){
            this.okHttpClient = client;
            this.originalRequest = originalRequest;
        }

        @Override
        public Request request() {
            return originalRequest;
        }

        @Override
        public RawResponse execute() throws IOException {
            // The lock makes the check-and-set atomic, so only one thread can proceed and a second
            // caller gets IllegalStateException. The OkHttp call is created inside the same lock,
            // so cancel can find it once it exists.
            synchronized (this){
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
                rawCall = createRawCall();
            }
            // The check comes after rawCall is published. If cancel ran earlier, the request is
            // never sent; if cancel runs later, it finds rawCall and cancels the OkHttp call
            // directly.
            if (canceled) throw new IOException("Already canceled");
            Response rawResponse = rawCall.execute();
            // The response reports the original request's URL string, not one taken from the
            // OkHttp response.
            return parseResponse(originalRequest.url(), rawResponse);
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            // The flag is set before rawCall is read. If the OkHttp call does not exist yet,
            // execute's later check throws; if it does exist, it is canceled below.
            canceled = true;

            Call rawCall;
            synchronized (this){
                rawCall = this.rawCall;
            }
            if (rawCall != null){
                rawCall.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public RawCall clone() {
            // Only the client and request are copied, not the executed or canceled state, so the
            // clone can run even after this call was used or canceled.
            return new OkHttpCall(okHttpClient, originalRequest);
        }

        private Call createRawCall(){
            final Call call = okHttpClient.newCall(createRequest(originalRequest));
            if (call == null){
                throw new NullPointerException("OkHttpClient returned null.");
            }
            return call;
        }

        /**
         * Returns null for a null request. Headers are added with add, so repeated names are kept.
         * The content type is parsed once, up front, and a null type stays null.
         */
        static com.squareup.okhttp.Request createRequest(Request request){
            com.squareup.okhttp.Request rawRequest = null;
            if (request != null){
                Headers.Builder headersBuilder = new Headers.Builder();
                if (request.headers() != null && request.headers().size() > 0){
                    for(Header header : request.headers()){
                        headersBuilder.add(header.getName(), header.getValue());
                    }
                }
                com.squareup.okhttp.RequestBody rawRequestBody = null;
                if (request.body() != null){
                    String contentType = request.body().contentType();
                    MediaType okHttpMediaType = contentType == null ? null : MediaType.parse(contentType);
                    final MediaType mediaType = okHttpMediaType;
                    rawRequestBody = new com.squareup.okhttp.RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return mediaType;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            // The body is read from the retrofit request only when OkHttp sends,
                            // and it is written through the sink's OutputStream view.
                            request.body().writeTo(sink.outputStream());
                        }

                        @Override
                        public long contentLength() throws IOException {
                            // The body's length is passed through unchanged, so a -1 reaches
                            // OkHttp as an unknown length.
                            return request.body().contentLength();
                        }
                    };
                }

                com.squareup.okhttp.Request.Builder requestBuilder = new com.squareup.okhttp.Request.Builder();
                // The method and body are given to OkHttp's builder together in one call.
                requestBuilder.url(request.url())
                        .headers(headersBuilder.build())
                        .method(request.method(), rawRequestBody);
                rawRequest = requestBuilder.build();
            }
            return rawRequest;
        }

        /**
         * Returns null for a null response. The body and headers are built once and shared by
         * every call on the returned object, while code and reason are read from the OkHttp
         * response each time.
         */
        static RawResponse parseResponse(final String url, final Response rawResponse){
            RawResponse parsedRawResponse = null;
            if (rawResponse != null){
                ResponseBody parsedResponseBody = new ResponseBody() {
                    @Override
                    public String contentType() {
                        MediaType okHttpMediaType = rawResponse.body().contentType();
                        return okHttpMediaType == null ? null : okHttpMediaType.toString();
                    }

                    @Override
                    public long contentLength() {
                        com.squareup.okhttp.ResponseBody rawResponseBody = rawResponse.body();
                        // Returns -1 when contentLength throws, as well as when OkHttp itself
                        // reports -1.
                        long length = -1;
                        try {
                            length = rawResponseBody.contentLength();
                        }catch (IOException e){
                            // ignore Exception
                        }
                        return length;
                    }

                    @Override
                    public InputStream source() {
                        com.squareup.okhttp.ResponseBody rawResponseBody = rawResponse.body();
                        BufferedSource source;
                        try {
                            source = rawResponseBody.source();
                        }catch (IOException e){
                            // If opening the source throws, an empty okio Buffer is used, so the
                            // caller gets an empty stream instead of an exception.
                            source = new Buffer();
                        }
                        return source.inputStream();
                    }
                };

                Headers okHttpHeaders = rawResponse.headers();
                List<Header> parsedHeaders = null;
                // Null OkHttp headers become an empty list, so headers() here never returns null.
                if (okHttpHeaders == null){
                    parsedHeaders = Collections.emptyList();
                }else {
                    int size = okHttpHeaders.size();
                    List<Header> headerList = new ArrayList<>(size);
                    // Walking by index keeps the order and any repeated names. For example, two
                    // Set-Cookie lines become two Header entries.
                    for(int i = 0; i < size; ++i){
                        headerList.add(new Header(okHttpHeaders.name(i), okHttpHeaders.value(i)));
                    }
                    parsedHeaders = headerList;
                }

                final ResponseBody finalResponseBody = parsedResponseBody;
                final List<Header> finalHeaders = parsedHeaders;
                parsedRawResponse = new RawResponse() {
                    @Override
                    public String url() {
                        return url;
                    }

                    @Override
                    public int code() {
                        return rawResponse.code();
                    }

                    @Override
                    public String reason() {
                        return rawResponse.message();
                    }

                    @Override
                    public List<Header> headers() {
                        return finalHeaders;
                    }

                    @Override
                    public ResponseBody body() {
                        return finalResponseBody;
                    }
                };

            }
            return parsedRawResponse;
        }
    }
}
