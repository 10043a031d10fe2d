/*
 * Holds one answer of the business API service in final fields; a non-null error marks a failure,
 * and DefaultMApiService's exec picks onRequestFailed or onRequestFinish by it. message() turns
 * the status and error into a SimpleMsg for the user, and its static form also serves
 * ModelRequestHandler for decode failures.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

public class BasicMApiResponse implements MApiResponse {

    /**
     * The error of an answer whose http status is not 2xx and whose body is no message.
     */
    public static final String ERROR_STATUS = "error status";

    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    private final byte[] rawData;
    private final Object error;
    private final boolean isCache;
    private final long lastCacheTime;

    /**
     * A server answer: not from the cache, with lastCacheTime 0.
     */
    public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData,
                             Object error) {
        this(statusCode, result, headers, rawData, error, false, 0L);
    }

    /**
     * DefaultMApiService stores cached copies through this form, with a null error, isCache true
     * and the store time.
     */
    public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData,
                             Object error, boolean isCache, long lastCacheTime) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.rawData = rawData;
        this.error = error;
        this.isCache = isCache;
        this.lastCacheTime = lastCacheTime;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public byte[] rawData() {
        return rawData;
    }

    @Override
    public Object error() {
        return error;
    }

    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public long lastCacheTime() {
        return lastCacheTime;
    }

    @Override
    public SimpleMsg message() {
        return message(statusCode, error);
    }

    /**
     * The message the server sent as the error (a SimpleMsg, or a DPObject of one), else one made
     * from the status: a network message when no answer came (status 0 or below), else the error
     * text, else the status.
     */
    public static SimpleMsg message(int statusCode, Object error) {
        if (error instanceof SimpleMsg) {
            return (SimpleMsg) error;
        }
        // A DPObject error that fails to decode, or decodes to null, falls through to the message
        // built below.
        if (error instanceof DPObject) {
            try {
                SimpleMsg msg = ((DPObject) error).decodeToObject(SimpleMsg.DECODER);
                if (msg != null) {
                    return msg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleMsg msg = new SimpleMsg();
        msg.statusCode = statusCode;
        msg.title = "错误";
        // For example, status -100 with an exception gives the network text, 404 with ERROR_STATUS
        // gives the service text ending "(404)", and 500 with the String "bad id" shows "bad id".
        if (statusCode <= 0) {
            msg.content = "网络不给力，请稍后再试";
        } else if (error instanceof String && !ERROR_STATUS.equals(error)) {
            msg.content = (String) error;
        } else {
            msg.content = "服务暂时不可用，请稍后再试(" + statusCode + ")";
        }
        // Keeps the raw error as text, an exception's toString for example, and is empty when
        // there is no error.
        msg.errorMsg = error == null ? "" : String.valueOf(error);
        return msg;
    }

    @Override
    public String toString() {
        return "BasicMApiResponse[" + statusCode + "] " + (error != null ? error : result);
    }
}
