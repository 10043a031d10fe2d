/*
 * Joins builder parts into one URL string and keeps it as an immutable value whose toString is
 * that string. The builder defaults to scheme http, no port and path "/". build requires a host
 * and only concatenates the parts: the path and query are expected already encoded and nothing
 * here encodes or checks them.
 */
package com.sankuai.meituan.retrofit2;

/**
 * A URL assembled from scheme, host, port, an already encoded path and a raw query.
 */
public final class HttpUrl {
    private final String url;

    private HttpUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }

    public static final class Builder {
        private String scheme = "http";
        private String host;
        private int port = -1;
        private String encodedPath = "/";
        private String query;

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder encodedPath(String encodedPath) {
            // A null or empty path falls back to "/", so build never ends with a bare host.
            this.encodedPath = encodedPath == null || encodedPath.isEmpty() ? "/" : encodedPath;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public HttpUrl build() {
            // The host is the only part without a default, so it is checked before anything is
            // joined.
            if (host == null) throw new IllegalStateException("host == null");
            StringBuilder sb = new StringBuilder(scheme).append("://").append(host);
            if (port != -1) sb.append(':').append(port);
            // A path such as "a/b" gets a leading slash so it is not glued onto the host.
            if (!encodedPath.startsWith("/")) sb.append('/');
            sb.append(encodedPath);
            // The query is appended raw after "?", and a null query adds nothing.
            if (query != null) sb.append('?').append(query);
            return new HttpUrl(sb.toString());
        }
    }
}
