/*
 * Carries a request's settings, which are read through getters only. The constructor copies each
 * Builder field by assignment. The Builder defaults method to GET and leaves every other field at
 * its Java default of null, 0 or false. The stream, header map, verifier, socket factory and tag
 * are shared by reference with the builder, so a map changed after build also changes the built
 * request.
 */
package dianping.com.remoteshark;

import java.io.InputStream;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The remote-shark form of a request; RemoteUtil converts it to and from nvnetwork's Request.
 */
public class RemoteRequest {

    private String url;
    private String ipUrl;
    private String method;
    private int timeout;
    /**
     * Held as given. Reading it advances the same stream that the builder still references.
     */
    private InputStream input;
    /**
     * Null when the builder never set headers.
     */
    private HashMap<String, String> headers;
    private boolean isPostFailOver;
    private int samplingRate;
    private String catCommand;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;
    private Object tag;
    /**
     * The builder has no method for sync; it is set by writing the builder's public field before
     * build.
     */
    private boolean sync;

    /**
     * Building twice from one builder gives two requests that share the same stream and header
     * map.
     */
    public RemoteRequest(Builder builder) {
        url = builder.url;
        ipUrl = builder.ipUrl;
        method = builder.method;
        timeout = builder.timeout;
        input = builder.input;
        headers = builder.headers;
        isPostFailOver = builder.isPostFailOver;
        samplingRate = builder.samplingRate;
        catCommand = builder.catCommand;
        hostnameVerifier = builder.hostnameVerifier;
        sslSocketFactory = builder.sslSocketFactory;
        tag = builder.tag;
        sync = builder.sync;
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

    public int timeout() {
        return timeout;
    }

    public InputStream input() {
        return input;
    }

    /**
     * Returns the stored map itself, so a caller that modifies it changes this request's headers.
     */
    public HashMap<String, String> headers() {
        return headers;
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

    public HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public Object tag() {
        return tag;
    }

    public boolean isSync() {
        return sync;
    }

    public static class Builder {
        String url;
        String ipUrl;
        /**
         * Stays GET unless method is called. Calling method(null) stores null, because no check is
         * made.
         */
        String method = "GET";
        /**
         * Stays 0 unless set, and the builder does not check its range.
         */
        int timeout;
        InputStream input;
        HashMap<String, String> headers;
        boolean isPostFailOver;
        int samplingRate;
        String catCommand;
        HostnameVerifier hostnameVerifier;
        SSLSocketFactory sslSocketFactory;
        Object tag;
        /**
         * The only public field of the builder, and the only way to set sync.
         */
        public boolean sync;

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

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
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

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Does no validation, so a request with a null url builds without complaint.
         */
        public RemoteRequest build() {
            return new RemoteRequest(this);
        }
    }
}
