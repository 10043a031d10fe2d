/*
 * An immutable HTTP request built through Request.Builder; newBuilder copies every field back into
 * a builder so that a changed request can be derived from an existing one. Headers live in an
 * ordered list: addHeader keeps duplicates while header replaces all entries of that name, and
 * name lookups ignore case. build fails without a url, the method defaults to GET and the body may
 * be null.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP request: url, method, headers in order (duplicates kept) and an optional body.
 */
public final class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    private final RequestBody body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The builder's list is copied before wrapping, so later builder changes do not reach this
        // request and callers cannot modify its headers.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return headers;
    }

    public String header(String name) {
        // Scans from the end so the header added last wins, e.g. after addHeader("A","1") and
        // addHeader("a","2") this returns "2"; it returns null when no name matches.
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i).getName().equalsIgnoreCase(name)) return headers.get(i).getValue();
        }
        return null;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private String url;
        private String method = "GET";
        private final List<Header> headers = new ArrayList<>();
        private RequestBody body;

        public Builder() {
        }

        private Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            // The headers go into the builder's own list, so editing the builder leaves the source
            // request unchanged.
            this.headers.addAll(request.headers);
            this.body = request.body;
        }

        public Builder url(String url) {
            // The url is checked for null here as well as in build, so a null fails at the call
            // that passed it.
            if (url == null) throw new NullPointerException("url == null");
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        /**
         * Replaces every header of that name.
         */
        public Builder header(String name, String value) {
            removeHeader(name);
            return addHeader(name, value);
        }

        public Builder removeHeader(String name) {
            // Walks backwards so removing an entry does not shift the indexes still to be checked.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i).getName().equalsIgnoreCase(name)) headers.remove(i);
            }
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers.clear();
            // A null list clears every header instead of failing.
            if (headers != null) this.headers.addAll(headers);
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Request build() {
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }
}
