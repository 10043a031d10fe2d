/*
 * Wraps another RawResponse, passing url, code, reason and headers straight through, and wraps its
 * body in a ResponseBodySubject so that an InputStreamObserver can be handed down to it. The
 * observer may be set before or after body() is first called, and either order reaches the body
 * wrapper.
 */
package com.sankuai.meituan.retrofit2;

import android.support.annotation.Nullable;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * this is a decorator for RawResponse
 */
public class RawResponseSubject implements RawResponse{

    private RawResponse rawResponse = null;
    private ResponseBodySubject responseBodySubject = null;
    /**
     * Held here until the body wrapper exists, and may be null.
     */
    private InputStreamObserver inputStreamObserver = null;

    public RawResponseSubject(RawResponse rawResponse){
        this.rawResponse = rawResponse;
    }

    @Override
    public String url() {
        return this.rawResponse.url();
    }

    @Override
    public int code() {
        return this.rawResponse.code();
    }

    @Override
    public String reason() {
        return this.rawResponse.reason();
    }

    @Nullable @Override
    public List<Header> headers() {
        return this.rawResponse.headers();
    }

    @Override
    public ResponseBody body() {
        // The wrapper is built once, on the first call, and then reused, so the inner response's
        // body() is asked for only once.
        if (responseBodySubject == null){
            responseBodySubject = new ResponseBodySubject(rawResponse.body());
            responseBodySubject.setInputStreamObserver(inputStreamObserver);
        }
        return responseBodySubject;
    }

    /**
     * attach a InputStreamObserver to this subject that will later attach to ResponseBodySubject
     * @param inputStreamObserver observer to be attached
     */
    void setInputStreamObserver(InputStreamObserver inputStreamObserver){
        this.inputStreamObserver = inputStreamObserver;
        // If body() has already run, the new observer is forwarded at once; otherwise body()
        // applies it when it creates the wrapper.
        if (responseBodySubject != null){
            responseBodySubject.setInputStreamObserver(this.inputStreamObserver);
        }
    }
}
