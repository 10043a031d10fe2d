// Stand-in for the SDK network library's request: what to send (method, url, headers, body) and, once run, its response or error.
package com.sankuai.xm.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Method codes: 0 GET, 1 POST, 4 HEAD. A scheduler runs the request and then sets either the
 * response or the error.
 */
public class Request {

    public interface Callback {
        void onPreExecute();
    }

    /**
     * code is the business or transport code; statusCode the HTTP status (equal to code when the
     * failure has no HTTP status).
     */
    public static class Error {
        private final int mCode;
        private final String mMessage;
        private final int mStatusCode;

        public Error(int code, String message) {
            this(code, message, code);
        }

        public Error(int code, String message, int statusCode) {
            mCode = code;
            mMessage = message;
            mStatusCode = statusCode;
        }

        public int getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String toString() {
            return "Error{code=" + mCode + ", statusCode=" + mStatusCode + ", message=" + mMessage + "}";
        }
    }

    private final String mId = UUID.randomUUID().toString();
    private String mUrl;
    private int mMethod = 1;
    private int mPriority;
    private Map<String, String> mHeaders;
    private Object mParams;
    private String mBody;
    private int mConnectTimeOut;
    private int mReadTimeOut;
    private Callback mCallback;
    private volatile Response mResponse;
    private volatile Error mError;

    public Request() {
    }

    public Request(String url) {
        mUrl = url;
    }

    public String getID() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request setUrl(String url) {
        mUrl = url;
        return this;
    }

    public int getMethod() {
        return mMethod;
    }

    public Request setMethod(int method) {
        mMethod = method;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Request setHeaders(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public Request addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(key, value);
        return this;
    }

    public Request addHeader(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * The parameters whose toString() is sent as the body (a JSONObject or a map).
     */
    public Object getParams() {
        return mParams;
    }

    public Request setParams(Object params) {
        mParams = params;
        return this;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public int getConnectTimeOut() {
        return mConnectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        mConnectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return mReadTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        mReadTimeOut = readTimeOut;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void onPreExecute() {
        if (mCallback != null) {
            mCallback.onPreExecute();
        }
    }

    public Response getResponse() {
        return mResponse;
    }

    public void parseResponse(Response response) {
        mResponse = response;
        mError = null;
    }

    public boolean hasError() {
        return mError != null;
    }

    public Error getError() {
        return mError;
    }

    public void parseError(Error error) {
        mError = error;
    }

    public void parseError(int code, String message) {
        parseError(new Error(code, message));
    }
}
