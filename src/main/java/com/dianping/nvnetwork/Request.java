/*
 * Holds every setting of one network request, filled in through the nested Builder and read back
 * through the getters. The constructor takes each builder field as is, so a request keeps the
 * builder's header map and input stream rather than copies of them. newBuilder starts a Builder
 * from an existing request, and NVDefaultNetworkService.execSync uses that route to set sync on a
 * copy before sending it.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.cache.CacheType;
import com.dianping.nvnetwork.util.FormInputStream;

import java.io.InputStream;
import java.net.Proxy;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One network request. Built through Builder; newBuilder copies every field and a new header map,
 * so a rebuilt request never changes the headers of the one it came from.
 */
public class Request {

    private String url;
    private String ipUrl;
    private String method;
    /**
     * May stay null when no header was ever given; addHeaders creates it on first use.
     */
    private HashMap<String, String> headers;
    /**
     * The same stream object is handed to every request built from this one through newBuilder, so
     * all of them share one body stream.
     */
    private InputStream input;
    private int timeout;
    private Proxy proxy;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private boolean isFailOver;
    private boolean isPostFailOver;
    private int samplingRate;
    private String catCommand;
    private Object tag;
    private boolean sync;
    private boolean zip;
    private CacheType defaultCacheType;
    private boolean disableStatistics;

    /**
     * The header map is not copied here: adding a header to the same builder after build, while
     * its map exists, also adds it to the built request. If the builder had no map yet, a later
     * builder.addHeaders creates a new one that the request does not see.
     */
    public Request(Builder builder) {
        url = builder.url;
        ipUrl = builder.ipUrl;
        method = builder.method;
        headers = builder.headers;
        input = builder.input;
        timeout = builder.timeout;
        proxy = builder.proxy;
        sslSocketFactory = builder.sslSocketFactory;
        hostnameVerifier = builder.hostnameVerifier;
        isFailOver = builder.isFailOver;
        isPostFailOver = builder.isPostFailOver;
        samplingRate = builder.samplingRate;
        catCommand = builder.catCommand;
        tag = builder.tag;
        sync = builder.sync;
        zip = builder.zip;
        defaultCacheType = builder.defaultCacheType;
        disableStatistics = builder.disableStatistics;
    }

    public String url() {
        return url;
    }

    public String ipUrl() {
        return ipUrl;
    }

    public String method() {
        return method;
    }

    /**
     * Returns the live map, or null when there are no headers; changes made through it change this
     * request.
     */
    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    /**
     * Milliseconds; 0 leaves the service default.
     */
    public int timeout() {
        return timeout;
    }

    public Proxy proxy() {
        return proxy;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    public boolean isFailOver() {
        return isFailOver;
    }

    public boolean isPostFailOver() {
        return isPostFailOver;
    }

    public int samplingRate() {
        return samplingRate;
    }

    public String catCommand() {
        return catCommand;
    }

    public Object tag() {
        return tag;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean zip() {
        return zip;
    }

    public CacheType defaultCacheType() {
        return defaultCacheType;
    }

    public boolean disableStatistics() {
        return disableStatistics;
    }

    /**
     * Adds to this request's own headers, creating the map when there is none.
     */
    public void addHeaders(String name, String value) {
        // A request built without headers gets its map here, so the call never fails on a null
        // map.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
    }

    /**
     * A null map is ignored; names already present take the new values, for example adding {A=2}
     * to {A=1} leaves {A=2}.
     */
    public void addHeaders(HashMap<String, String> values) {
        if (values != null) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.putAll(values);
        }
    }

    /**
     * Carries sync over as well, since the builder's copy constructor reads the field directly.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        String url;
        String ipUrl;
        /**
         * A builder that never calls method or params still sends GET.
         */
        String method = "GET";
        HashMap<String, String> headers;
        InputStream input;
        int timeout;
        Proxy proxy;
        SSLSocketFactory sslSocketFactory;
        HostnameVerifier hostnameVerifier;
        boolean isFailOver;
        boolean isPostFailOver;
        int samplingRate;
        String catCommand;
        Object tag;
        boolean zip;
        CacheType defaultCacheType;
        boolean disableStatistics;
        /**
         * Public so that the remote request converters can carry it over.
         */
        public boolean sync;

        public Builder() {
        }

        public Builder(Request request) {
            url = request.url;
            ipUrl = request.ipUrl;
            method = request.method;
            // A new map, so headers added to the copy stay off this request; a request with no
            // headers gives a builder with null headers.
            headers = request.headers == null ? null : new HashMap<>(request.headers);
            input = request.input;
            timeout = request.timeout;
            proxy = request.proxy;
            sslSocketFactory = request.sslSocketFactory;
            hostnameVerifier = request.hostnameVerifier;
            isFailOver = request.isFailOver;
            isPostFailOver = request.isPostFailOver;
            samplingRate = request.samplingRate;
            catCommand = request.catCommand;
            tag = request.tag;
            sync = request.sync;
            zip = request.zip;
            defaultCacheType = request.defaultCacheType;
            disableStatistics = request.disableStatistics;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder ipUrl(String ipUrl) {
            this.ipUrl = ipUrl;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Keeps the caller's map itself, so later changes to that map show up in this builder and
         * in any request built from it.
         */
        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder addHeaders(String name, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        /**
         * The params become a form-urlencoded body in UTF-8.
         */
        public Builder params(HashMap<String, String> params) {
            return params(params, "UTF-8");
        }

        /**
         * Sets input, so params and input overwrite each other: input(s) followed by params(p)
         * sends only the form body, and the reverse order sends only s.
         */
        public Builder params(HashMap<String, String> params, String charset) {
            this.input = new FormInputStream(params, charset);
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder isFailOver(boolean isFailOver) {
            this.isFailOver = isFailOver;
            return this;
        }

        public Builder isPostFailOver(boolean isPostFailOver) {
            this.isPostFailOver = isPostFailOver;
            return this;
        }

        public Builder samplingRate(int samplingRate) {
            this.samplingRate = samplingRate;
            return this;
        }

        public Builder catCommand(String catCommand) {
            this.catCommand = catCommand;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder defaultCacheType(CacheType defaultCacheType) {
            this.defaultCacheType = defaultCacheType;
            return this;
        }

        public Builder disableStatistics(boolean disableStatistics) {
            this.disableStatistics = disableStatistics;
            return this;
        }

        /**
         * Builds a GET request.
         */
        public Request get() {
            // Overrides any earlier method call: method("POST").get() still gives a GET request.
            this.method = "GET";
            return build();
        }

        /**
         * Nothing is checked, so a missing url reaches the request as null. Each call makes a new
         * Request, and every such request shares this builder's header map and input stream.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
