/*
 * Holds the outcome of one request (status and business codes, body bytes, headers, cache flags,
 * raw bytes, error and tag) and exposes the private fields through accessor methods. Instances
 * come either from the positional constructor or from Builder. newBuilder copies every field of an
 * existing response into a Builder, so a caller can change a few fields and build a new one. Byte
 * arrays and the header map are passed by reference throughout and are never copied.
 */
package com.dianping.babel;

import java.util.HashMap;

public class Response implements com.dianping.dataservice.Response {

    private int statusCode;
    private int businessCode;
    private byte[] result;
    private HashMap<String,String> headers;
    private boolean isCache;
    private long lastCacheTime;
    private byte[] rawData;
    private Object error;
    private boolean success;
    private Object tag;
    /**
     * Unlike the other fields, these three are public and can change after construction. Builder
     * has no setters for them, so a built response only gets them when its Builder was copied from
     * an existing response.
     */
    public int tunnel;
    public int source;
    public String ip;

    public int statusCode() {
        return statusCode;
    }
    public int businessCode() {return businessCode;}
    public HashMap<String,String> headers() {
        return headers;
    }
    public boolean isCache() {
        return isCache;
    }
    public long lastCacheTime() {
        return lastCacheTime;
    }
    public byte[] rawData() {
        return rawData;
    }
    public boolean isSuccess() {return success;}
    @Override
    public byte[] result() {
        return result;
    }
    public Object tag() {return tag;}
    @Override
    public Object error() {
        return error;
    }

    /**
     * This positional form leaves success, tag, businessCode, tunnel, source and ip unset. success
     * stays false, the three ints stay 0, and tag and ip stay null.
     */
    public Response(int statusCode, byte[] result, HashMap<String, String> headers, byte[] rawData, Object error, boolean isCache, long lastCacheTime) {
        this.result = result;
        this.error = error;
        this.statusCode = statusCode;
        this.headers = headers;
        this.rawData = rawData;
        this.isCache = isCache;
        this.lastCacheTime = lastCacheTime;
    }

    public Response(Builder b) {
        this.result = b.result;
        this.statusCode = b.statusCode;
        this.headers = b.headers;
        this.isCache = b.isCache;
        this.lastCacheTime = b.lastCacheTime;
        this.rawData = b.rawData;
        this.success = b.success;
        this.error = b.error;
        this.tag = b.tag;
        this.businessCode = b.businessCode;
        this.tunnel = b.tunnel;
        this.source = b.source;
        this.ip = b.ip;
    }

    /**
     * Seeds a Builder with all thirteen fields of this response; the Response it builds still
     * shares the same arrays and header map.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Package-visible fields let Response(Builder) read them directly. Each setter returns this so
     * calls chain, and a fresh Builder starts with zero, false or null in every field.
     */
    public static final class Builder {
        byte[] result;
        int statusCode;
        int businessCode;
        HashMap<String,String> headers;
        boolean isCache;
        long lastCacheTime;
        byte[] rawData;
        Object error;
        boolean success;
        Object tag;
        int tunnel;
        int source;
        String ip;

        public Builder() {}

        public Builder(Response r) {
            this.result = r.result;
            this.statusCode = r.statusCode;
            this.headers = r.headers;
            this.isCache = r.isCache;
            this.lastCacheTime = r.lastCacheTime;
            this.rawData = r.rawData;
            this.success = r.success;
            this.error = r.error;
            this.tag = r.tag;
            this.businessCode = r.businessCode;
            this.tunnel = r.tunnel;
            this.source = r.source;
            this.ip = r.ip;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder businessCode(int businessCode) {
            this.businessCode = businessCode;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String,String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder isCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder lastCacheTime(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
            return this;
        }

        public Builder rawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each call makes a new Response from the current fields, so one Builder can produce
         * several responses.
         */
        public Response build() {
            return new Response(this);
        }
    }

}
