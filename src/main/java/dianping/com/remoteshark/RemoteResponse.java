/*
 * Holds the outcome of one remote request: the success flag, HTTP status and business codes,
 * headers, result and raw bytes, cache details, error, tag and which source and tunnel carried it.
 * Every constructor call takes a Builder and copies its fields one by one. newBuilder goes the
 * other way, copying a response into a Builder so that a changed copy can be built. from() and
 * tunnel() turn the numeric source and tunnel codes into short labels.
 */
package dianping.com.remoteshark;

import java.util.HashMap;

/**
 * data model of remote shark response.
 */
public class RemoteResponse {
    /**
     * Codes read by tunnel(); any other value, including 0, gives "?".
     */
    public static final int TUNNEL_CIP = 2;
    public static final int TUNNEL_HTTP = 3;
    public static final int TUNNEL_WNS  = 4;

    /**
     * Codes read by from(); any other value gives "?". A fresh Builder leaves source at 0, which
     * equals SOURCE_HTTP, so such a response reports "http".
     */
    public static final int SOURCE_HTTP = 0;
    public static final int SOURCE_TUNNEL = 1;
    public static final int SOURCE_UTN = 3;
    public static final int SOURCE_WNS = 4;
    public static final int SOURCE_HTTPS = 8;

    /**
     * request param
     */
    private String originalUrl;
    private boolean success;
    private byte[] result;
    private byte[] rawData;
    private int statusCode;
    /**
     * Held by reference, not copied, so later changes to the map passed to the Builder show up
     * here too.
     */
    private HashMap<String, String> headers;
    private boolean isCache;
    private long lastCacheTime;
    /**
     * Typed as Object, so callers must check its runtime type before use.
     */
    private Object error;
    private int businessCode;
    /**
     * a structure contains qualities of all ip
     */
    public String scoreInfo;
    /**
     * the IP chose effectively when total requesting
     */
    public String ip;
    /**
     * 1:tunnel
     * 3:utn
     * 4:wns
     * 8:https
     * 0:http
     */
    public int source;
    /**
     * the tunnel tunnelType
     */
    public int tunnel = TUNNEL_CIP;
    private Object tag;

    /**
     * Copies every Builder field with no checks. The byte arrays and the headers map are shared
     * with the Builder, not duplicated.
     */
    public RemoteResponse(Builder builder) {
        this.result = builder.result;
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.isCache = builder.isCache;
        this.lastCacheTime = builder.lastCacheTime;
        this.rawData = builder.rawData;
        this.success = builder.success;
        this.error = builder.error;
        this.tag = builder.tag;
        this.businessCode = builder.businessCode;
        // This overwrites the TUNNEL_CIP initializer. A Builder that never received a tunnel value
        // carries 0, so tunnel() then returns "?".
        this.tunnel = builder.tunnel;
        this.source = builder.source;
        this.ip = builder.ip;
        this.scoreInfo = builder.scoreInfo;
        this.originalUrl = builder.originalUrl;
    }

    public int statusCode() {
        return statusCode;
    }

    public int businessCode() {
        return businessCode;
    }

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

    public boolean isSuccess() {
        return success;
    }

    public byte[] result() {
        return result;
    }

    public Object tag() {
        return tag;
    }

    public String originalUrl() {
        return originalUrl;
    }

    public Object error() {
        return error;
    }

    /**
     * Carries over every field, the public ones included. For example,
     * newBuilder().success(false).build() keeps the status, headers, ip and tunnel of this
     * response.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String from() {
        switch (source) {
            case SOURCE_TUNNEL:
                return "tunnel";
            case SOURCE_UTN:
                return "utn";
            case SOURCE_WNS:
                return "wns";
            case SOURCE_HTTPS:
                return "https";
            case SOURCE_HTTP:
                return "http";
            default:
                return "?";
        }
    }

    /**
     * Shares its name with the public tunnel field, but this method only maps that field's code to
     * a label.
     */
    public String tunnel() {
        switch (tunnel) {
            case TUNNEL_CIP:
                return "cip";
            case TUNNEL_HTTP:
                return "http(shark)";
            case TUNNEL_WNS:
                return "wns";
            default:
                return "?";
        }
    }

    public String scoreInfo() {
        return scoreInfo;
    }

    /**
     * Fields are package-private. source, tunnel, ip and scoreInfo have no setter, so outside this
     * package they are filled only by copying an existing response.
     */
    public static final class Builder {
        /**
         * request param
         */
        String originalUrl;
        boolean success;
        int statusCode;
        HashMap<String, String> headers;
        boolean isCache;
        long lastCacheTime;
        byte[] result;
        byte[] rawData;
        Object error;
        int businessCode;
        /**
         * a structure contains qualities of all ip
         */
        String scoreInfo;
        /**
         * the IP chose effectively when total requesting
         */
        String ip;
        /**
         * 1:tunnel
         * 3:utn
         * 4:wns
         * 8:https
         * 0:http
         */
        int source;
        /**
         * the tunnel tunnelType
         */
        int tunnel;
        Object tag;

        /**
         * Starts with false, 0 and null everywhere, including tunnel = 0.
         */
        public Builder() {
        }

        /**
         * Mirrors the RemoteResponse constructor field for field, so a build() right after this
         * yields an equal copy.
         */
        public Builder(RemoteResponse remoteResponse) {
            this.result = remoteResponse.result;
            this.statusCode = remoteResponse.statusCode;
            this.headers = remoteResponse.headers;
            this.isCache = remoteResponse.isCache;
            this.lastCacheTime = remoteResponse.lastCacheTime;
            this.rawData = remoteResponse.rawData;
            this.success = remoteResponse.success;
            this.error = remoteResponse.error;
            this.tag = remoteResponse.tag;
            this.businessCode = remoteResponse.businessCode;
            this.source = remoteResponse.source;
            this.tunnel = remoteResponse.tunnel;
            this.ip = remoteResponse.ip;
            this.scoreInfo = remoteResponse.scoreInfo;
            this.originalUrl = remoteResponse.originalUrl;
        }

        /**
         * Each setter returns this so calls can be chained.
         */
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

        public Builder headers(HashMap<String, String> headers) {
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

        public Builder originalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new response, and every such response
         * shares the same arrays and map.
         */
        public RemoteResponse build() {
            return new RemoteResponse(this);
        }
    }

}
