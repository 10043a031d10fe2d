/*
 * Mutable request description handed to the HTTP client. Callers fill in the URL, method, headers,
 * body or form fields, an input stream and a timeout through setters, and the client reads them
 * back through the IRequest getters. Each getter returns the stored reference unchanged, so a
 * field that was never set comes back null, or zero for the timeout.
 */
package com.soldedor.ad.network.model;

import android.text.TextUtils;

import com.soldedor.ad.network.IRequest;

import java.io.InputStream;
import java.util.Map;

public class MidasRequest implements IRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String HEAD = "HEAD";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private String mUrl;
    private Map<String, Object> mHeader;
    private String mBody;
    private String mMediaType;
    /**
     * Defaults to GET, and setMethod keeps the current value when it is given null or an empty
     * string.
     */
    private String mMethod = GET;
    private String[] mForms;
    private InputStream mInput;
    private Object mMApiRequest;
    /**
     * Gzip stays on unless setGzip(false) is called.
     */
    private boolean isGzip = true;
    @Override
    public boolean isGzip() {
        return this.isGzip;
    }
    public void setGzip(boolean gzip){
        this.isGzip = gzip;
    }
    /**
     * Zero unless setTimeout is called.
     */
    private int mTimeout;
    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setmHeader(Map<String, Object> mHeader) {
        this.mHeader = mHeader;
    }

    public void setmBody(String mBody) {
        this.mBody = mBody;
    }

    public void setmMediaType(String mMediaType) {
        this.mMediaType = mMediaType;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public Map<String, Object> getHeaders() {
        return mHeader;
    }

    @Override
    public String getRequestBody() {
        return mBody;
    }

    @Override
    public void setRequestBody(String postBody) {
        this.mBody = postBody;
    }

    @Override
    public String getMediaType() {
        return mMediaType;
    }

    @Override
    public String[] getForms() {
        return mForms;
    }

    /**
     * The varargs array is stored as given, so a call with no arguments stores an empty array
     * rather than null.
     */
    public void setForms(String... form) {
        this.mForms = form;
    }

    @Override
    public void setMethod(String method) {
        // Keeps the earlier method instead of clearing it, so a request always carries some
        // method.
        if (!TextUtils.isEmpty(method)) {
            this.mMethod = method;
        }
    }

    @Override
    public String getMethod() {
        return mMethod;
    }


    @Override
    public InputStream getInput() {
        return mInput;
    }

    @Override
    public void setInput(InputStream input) {
        mInput = input;
    }

    private void setMApiRequest(Object mapiRequest) {
        this.mMApiRequest = mapiRequest;
    }

    @Override
    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
