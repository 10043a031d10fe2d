/*
 * Holds the result of one network request as it passes between the nvnetwork interceptors: status
 * and business codes, headers, body bytes, cache flags, error, and which source and tunnel served
 * it. A Response is made through the nested Builder. newBuilder copies all fifteen fields back
 * into a Builder, so code can change some of them and build a new Response. Both copies are by
 * reference, so header maps and byte arrays are shared between a response and builders made from
 * it.
 */
package com.dianping.nvnetwork;

import dianping.com.nvlinker.stub.IResponse;
import dianping.com.nvlinker.stub.IResponseBuilder;

import java.util.HashMap;

public class Response implements IResponse {

    /**
     * Tunnel codes read by tunnel() are separate from the SOURCE_ values below, though TUNNEL_WNS
     * and SOURCE_WNS share the value 4.
     */
    public static final int TUNNEL_CIP = 2;

    public static final int TUNNEL_HTTP = 3;

    public static final int TUNNEL_WNS = 4;

    public static final int SOURCE_HTTP = 0;

    public static final int SOURCE_HTTPS = 1 << 3;

    public static final int SOURCE_TUNNEL = 1;

    /**
     * This evaluates to 0 | 3 = 3, which differs from the other source codes (0, 8, 1 and 4), so
     * from() can switch on it as its own case.
     */
    public static final int SOURCE_UTN = SOURCE_HTTP | TUNNEL_HTTP;

    public static final int SOURCE_WNS = 4;

    private int statusCode;

    private int businessCode;

    private HashMap<String, String> headers;

    private boolean isCache;

    private long lastCacheTime;

    private byte[] rawData;

    private boolean success;

    private byte[] result;

    private Object tag;

    private Object error;

    /**
     * The constructor overwrites this initializer with builder.tunnel, which is 0 on a fresh
     * Builder. tunnel() then yields "?" unless the value came through Builder(Response) or is
     * assigned afterwards.
     */
    public int tunnel = TUNNEL_CIP;

    /**
     * Like tunnel, source, ip and scoreInfo are public and can be reassigned after build.
     */
    public int source;

    public String ip;

    public String scoreInfo;

    private String originalUrl;

    public Response(Builder builder) {
        result = builder.result;
        statusCode = builder.statusCode;
        headers = builder.headers;
        isCache = builder.isCache;
        lastCacheTime = builder.lastCacheTime;
        rawData = builder.rawData;
        success = builder.success;
        error = builder.error;
        tag = builder.tag;
        businessCode = builder.businessCode;
        tunnel = builder.tunnel;
        source = builder.source;
        ip = builder.ip;
        scoreInfo = builder.scoreInfo;
        originalUrl = builder.originalUrl;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    public int businessCode() {
        return businessCode;
    }


    @Override
    public HashMap<String, String> headers() {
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

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public byte[] result() {
        return result;
    }

    public Object tag() {
        return tag;
    }

    public String originalUrl() {
        return originalUrl;
    }

    @Override
    public Object error() {
        return error;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Maps source to a label; for example, source 3 (SOURCE_UTN) gives "utn" and source 8 gives
     * "https". Any value outside the five codes, such as 2, gives "?".
     */
    public String from() {
        String from;
        switch (source) {
            case Response.SOURCE_HTTP:
                from = "http";
                break;
            case Response.SOURCE_HTTPS:
                from = "https";
                break;
            case Response.SOURCE_TUNNEL:
                from = "tunnel";
                break;
            case Response.SOURCE_WNS:
                from = "wns";
                break;
            case Response.SOURCE_UTN:
                from = "utn";
                break;
            default:
                from = "?";
        }
        return from;
    }

    /**
     * Reads the tunnel field, which this method's name shadows; 2, 3 and 4 give "cip",
     * "http(shark)" and "wns", and anything else gives "?".
     */
    public String tunnel() {
        String tunnel;
        switch (this.tunnel) {
            case Response.TUNNEL_CIP:
                tunnel = "cip";
                break;
            case Response.TUNNEL_HTTP:
                tunnel = "http(shark)";
                break;
            case Response.TUNNEL_WNS:
                tunnel = "wns";
                break;
            default:
                tunnel = "?";
        }

        return tunnel;
    }

    public String scoreInfo() {
        return scoreInfo;
    }

    /**
     * Each setter stores its value and returns this, so calls can be chained before build(). The
     * fields are package-private, so same-package code can also set source, tunnel, ip and
     * scoreInfo, which have no setter methods.
     */
    public static final class Builder implements IResponseBuilder {
        byte[] result;
        int statusCode;
        HashMap<String, String> headers;
        boolean isCache;
        long lastCacheTime;
        byte[] rawData;
        boolean success;
        Object error;
        Object tag;
        int businessCode;
        int source;
        int tunnel;
        String ip;
        String scoreInfo;
        String originalUrl;

        public Builder() {

        }

        /**
         * Used by newBuilder; it carries over the fields with no setter (source, tunnel, ip,
         * scoreInfo) so a rebuilt response keeps them.
         */
        public Builder(Response response) {
            result = response.result;
            statusCode = response.statusCode;
            headers = response.headers;
            isCache = response.isCache;
            lastCacheTime = response.lastCacheTime;
            rawData = response.rawData;
            success = response.success;
            error = response.error;
            tag = response.tag;
            businessCode = response.businessCode;
            source = response.source;
            tunnel = response.tunnel;
            ip = response.ip;
            scoreInfo = response.scoreInfo;
            originalUrl = response.originalUrl;
        }

        public Builder result(byte[] value) {
            this.result = value;
            return this;
        }

        public Builder businessCode(int value) {
            this.businessCode = value;
            return this;
        }

        public Builder statusCode(int value) {
            this.statusCode = value;
            return this;
        }

        public Builder headers(HashMap<String, String> value) {
            this.headers = value;
            return this;
        }

        public Builder isCache(boolean value) {
            this.isCache = value;
            return this;
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder lastCacheTime(long value) {
            this.lastCacheTime = value;
            return this;
        }

        public Builder rawData(byte[] value) {
            this.rawData = value;
            return this;
        }

        public Builder error(Object value) {
            this.error = value;
            return this;
        }

        public Builder tag(Object value) {
            this.tag = value;
            return this;
        }

        public Builder originalUrl(String value) {
            this.originalUrl = value;
            return this;
        }

        @Override
        public Response build() {
            return new Response(this);
        }

    }
}
