/*
 * Holds the metadata for one cached resource: its key, scope, hit count, hash, response headers
 * and timestamp. It is a Gson-serializable record, assembled through the nested Builder. The
 * Builder creates a single CacheInfo up front and writes straight into it. Passing headers can
 * replace the hash with a value derived from them, so the order of hash(...) and headers(...)
 * calls decides which value survives.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public final class CacheInfo {
    @SerializedName("key")
    @Expose
    String key = "";
    @SerializedName("scope")
    @Expose
    String scope = "";
    @SerializedName("hitCount")
    @Expose
    int hitCount = 0;
    @SerializedName("hash")
    @Expose
    String hash = "";
    @SerializedName("headers")
    @Expose
    final Map<String, String> headers = new HashMap<>();
    @SerializedName("stamp")
    @Expose
    long stamp;

    // Hash preference: titans hash header, then ETag, then Last-Modified.
    private void setHeaders(Map<String, String> headers) {
        if (null != headers) {
            this.headers.putAll(headers);
        }
        String hash = null, etag = null, lastModified = null;
        // The scan covers every stored header, not only the ones just added, so a hash header kept
        // from an earlier call still wins over a newer ETag. Names are matched case-insensitively;
        // if the map holds both "ETag" and "etag", the one the HashMap iterates last is used.
        for (Map.Entry<String, String> entry : this.headers.entrySet()) {
            String key = entry.getKey();
            if ("x-titansx-hash".equalsIgnoreCase(key)) {
                hash = entry.getValue();
            } else if ("etag".equalsIgnoreCase(key)) {
                etag = entry.getValue();
            } else if ("last-modified".equalsIgnoreCase(key)) {
                lastModified = entry.getValue();
            }
        }
        // If all three candidates are null or empty, this.hash keeps its previous value, such as
        // one set through Builder.hash.
        if (!TextUtils.isEmpty(hash)) {
            this.hash = hash;
        } else if (!TextUtils.isEmpty(etag)) {
            this.hash = etag;
        } else if (!TextUtils.isEmpty(lastModified)) {
            this.hash = lastModified;
        }
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }

    /**
     * Package-private, so callers outside the package go through Builder; CacheManager fills
     * instances directly when reading rows.
     */
    CacheInfo() {
    }

    public static final class Builder {
        private final CacheInfo mTarget;

        public Builder stamp(long stamp) {
            this.mTarget.stamp = stamp;
            return this;
        }

        public Builder hash(String hash) {
            this.mTarget.hash = hash;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.mTarget.setHeaders(headers);
            return this;
        }

        public Builder scope(String scope) {
            this.mTarget.scope = scope;
            return this;
        }

        /**
         * FileUtil.getCacheKey derives the key from the url, passing noQuery through; key(...)
         * below sets a raw key instead.
         */
        public Builder url(String url, boolean noQuery) {
            this.mTarget.key = FileUtil.getCacheKey(url, noQuery);
            return this;
        }

        Builder key(String key) {
            this.mTarget.key = key;
            return this;
        }

        /**
         * Returns the builder's own target, not a copy, so further setter calls on this builder
         * still change the returned object.
         */
        public CacheInfo build() {
            return this.mTarget;
        }

        public Builder() {
            this.mTarget = new CacheInfo();
        }
    }
}
