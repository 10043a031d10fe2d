/*
 * Groups the Gson data shapes for offline-bundle network replies and bundle.json entries; each
 * prints itself as JSON through toString. OffBundleResInfo describes one resource inside a bundle
 * and converts into either a CacheInfo for the cache table or a ServiceConfig. OffBundleListResult
 * and OffBundleResult wrap several OffBundle records or a single one, and an OffBundle may carry
 * an OffBundleDiff with its own url, size and hash.
 */
package com.dianping.titans.service;

import com.google.gson.annotations.Expose;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NetResult {

    static class OffBundleResInfo {
        @Expose
        String scope;
        @Expose
        String url;
        @Expose
        long stamp;
        @Expose
        boolean noQuery;
        @Expose
        final Map<String, String> headers;

        OffBundleResInfo() {
            this.headers = new HashMap<>();
        }

        /**
         * The key comes from url and noQuery, and the headers may set the hash through CacheInfo's
         * header rules; hitCount stays 0.
         */
        public CacheInfo asCacheInfo() {
            return new CacheInfo.Builder()
                    .url(this.url, this.noQuery)
                    .scope(this.scope)
                    .headers(this.headers)
                    .stamp(this.stamp)
                    .build();
        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }

        /**
         * The file path is the url with its scheme removed by UriUtil.clearScheme.
         */
        public ServiceConfig asServiceConfig() {
            return new ServiceConfig.Builder()
                    .file(UriUtil.clearScheme(url))
                    .noQuery(noQuery)
                    .headers(headers)
                    .build();
        }
    }

    static class OffBundleListResult {
        @Expose
        int status;
        @Expose
        List<OffBundle> bundles;

        OffBundleListResult() {

        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OffBundleResult {
        @Expose
        int status;
        @Expose
        String message;
        @Expose
        OffBundle bundle;

        OffBundleResult() {

        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OffBundle {
        @Expose
        String project;
        @Expose
        String url;
        @Expose
        long size;
        @Expose
        String hash;
        @Expose
        OffBundleDiff diff;

        OffBundle() {

        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }

    }

    static class OffBundleDiff {
        @Expose
        String url;
        @Expose
        long size;
        @Expose
        String hash;

        OffBundleDiff() {

        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }
}
