/*
 * A JSON-mapped rule that decides which request urls fall under an offline scope and whether a
 * cached copy stored under it may still be served. match() tests a url against the rule, and
 * isValid() judges a CacheInfo entry by its age and an optional hash. Builder fills one instance
 * field by field. If maxAge is not given, it defaults to 30 days, which is 2,592,000 seconds.
 */
package com.dianping.titans.service;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.time.SntpClock;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Config of one service.
 */
@Keep
public final class ServiceConfig {

    /**
     * Regular expression source. It is searched with find(), so it can match anywhere in the url
     * unless it is anchored.
     */
    @SerializedName("url")
    @Expose
    String urlRegular;

    /**
     * 未配置时按url推断
     */
    @SerializedName("mime")
    @Expose
    String mime;

    /**
     * 合并到响应头中
     */
    @SerializedName("headers")
    @Expose
    Map<String, String> headers = new HashMap<>();

    /**
     * 判定缓存过期（秒）
     */
    @SerializedName("maxAge")
    @Expose
    int maxAge = 30 * 24 * 60 * 60;

    /**
     * 命中时不走离线
     */
    @SerializedName("exclude")
    @Expose
    boolean exclude;

    /**
     * When true, match() strips the query and fragment before testing, and ServiceWorker uses it
     * when deriving the cache key.
     */
    @SerializedName("noQuery")
    @Expose
    boolean noQuery;

    /**
     * 用hash判定缓存是否有效
     */
    @SerializedName("hash")
    @Expose
    String hash;

    /**
     * Exact path compared case-insensitively with the url after its scheme is removed, and tried
     * before the regex.
     */
    @SerializedName("file")
    @Expose
    String file;

    /**
     * scope for it.
     */
    String scope;

    /**
     * Package-private, so code outside this package builds instances through Builder.
     */
    ServiceConfig() {
    }

    public String getUrlRegular() {
        return urlRegular;
    }

    public String getMime() {
        return mime;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isExclude() {
        return exclude;
    }

    public boolean isNoQuery() {
        return noQuery;
    }

    /**
     * Filled on the first getPattern() call with a non-empty urlRegular. Changing urlRegular later
     * does not recompile it.
     */
    private Pattern mPattern;

    /**
     * Returns null while urlRegular is empty, which makes match() fall through to false.
     */
    private Pattern getPattern() {
        if (mPattern == null && !TextUtils.isEmpty(urlRegular)) {
            mPattern = Pattern.compile(urlRegular);
        }
        return mPattern;
    }

    /**
     * Any error, such as a malformed regex, is rethrown in debug builds and counts as no match
     * otherwise.
     */
    boolean match(String url) {
        try {
            if (noQuery) {
                url = UriUtil.clearQueryAndFragment(url);
            }
            if (!TextUtils.isEmpty(file)) {
                String tmp = UriUtil.clearScheme(url);
                if (file.equalsIgnoreCase(tmp)) {
                    return true;
                }
            }

            Pattern pattern = getPattern();
            return pattern != null && pattern.matcher(url).find();
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw new RuntimeException(e);
            }
            return false;
        }
    }


    /**
     * The entry is valid only if the current time lies strictly between stamp and stamp plus
     * maxAge seconds, and a maxAge of zero or less is never valid. The long cast matters: the
     * default 2,592,000 seconds times 1000 is 2,592,000,000 ms, which is above the int maximum of
     * 2,147,483,647. A stamp later than now also fails.
     */
    boolean isValid(CacheInfo info) {
        long stamp = info.stamp;
        if (maxAge <= 0) {
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "cache valid: age invalid\ninfo: " + info.toString() + "\nrule: " + toString());
            }
            return false;
        }
        long now = SntpClock.currentTimeMillis();
        boolean valid = now > stamp && now < stamp + (long) (maxAge) * 1000;
        // The hash is checked only after the time window passes, and then it alone decides. A null
        // info.hash compares unequal.
        if (valid && !TextUtils.isEmpty(hash)) {
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "cache valid: hash check " + hash.equalsIgnoreCase(info.hash) + "\ninfo: " + info.toString() + "\nrule: " + toString());
            }
            return hash.equalsIgnoreCase(info.hash);
        }
        if (ServiceWorkerManager.DEBUG) {
            Log.d("knb_sw", "cache valid: stamp check " + valid + "\ninfo: " + info.toString() + "\nrule: " + toString());
        }
        return valid;
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }

    /**
     * Every setter writes into the single instance made in the constructor, and build() returns
     * that same object, so setters called after build() still change it. headers() merges into the
     * existing map and ignores null.
     */
    public static final class Builder {
        private final ServiceConfig mTarget;

        public Builder() {
            mTarget = new ServiceConfig();
        }

        public Builder urlRegular(String urlRegular) {
            this.mTarget.urlRegular = urlRegular;
            return this;
        }

        public Builder mime(String mime) {
            this.mTarget.mime = mime;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                this.mTarget.headers.putAll(headers);
            }
            return this;
        }

        public Builder maxAge(int maxAge) {
            this.mTarget.maxAge = maxAge;
            return this;
        }

        public Builder exclude(boolean exclude) {
            this.mTarget.exclude = exclude;
            return this;
        }

        public Builder noQuery(boolean noQuery) {
            this.mTarget.noQuery = noQuery;
            return this;
        }

        public Builder hash(String hash) {
            this.mTarget.hash = hash;
            return this;
        }

        public Builder file(String file) {
            this.mTarget.file = file;
            return this;
        }

        public ServiceConfig build() {
            return mTarget;
        }
    }
}
