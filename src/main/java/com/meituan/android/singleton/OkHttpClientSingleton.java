/*
 * Stores one OkHttpClient provider per purpose, each installed by its setter, and hands out
 * clients by calling get() on the chosen provider. The analyse and uuid accessors are
 * package-private and are read by HttpClientSingleton to build its wrapped clients. Every getter
 * dereferences its provider directly, so the matching setter has to run before any lookup or a
 * NullPointerException follows.
 */
package com.meituan.android.singleton;

import com.squareup.okhttp.OkHttpClient;

public class OkHttpClientSingleton {
    public static final String OKDEFAULT = "okdefault";
    public static final String STATISTICS = "statistics";
    
    /**
     * Used for the no-key lookup and for a null key in getInstance(String).
     */
    private static LazySingletonProvider<OkHttpClient> apiOkHttpProvider;
    private static LazySingletonProvider<OkHttpClient> defaultOkHttpProvider;
    private static LazySingletonProvider<OkHttpClient> analyseOkHttpProvider;
    private static LazySingletonProvider<OkHttpClient> uuidOkHttpProvider;
    private static LazySingletonProvider<OkHttpClient> statisticsOkHttpProvider;
    
    public static void setDefaultOkHttpProvider(LazySingletonProvider<OkHttpClient> okHttpProvider) {
        defaultOkHttpProvider = okHttpProvider;
    }
    
    public static void setAnalyseOkHttpProvider(LazySingletonProvider<OkHttpClient> okHttpProvider) {
        analyseOkHttpProvider = okHttpProvider;
    }

    public static void setUuidOkHttpProvider(LazySingletonProvider<OkHttpClient> okHttpProvider) {
        uuidOkHttpProvider = okHttpProvider;
    }
    
    public static void setApiOkHttpProvider(LazySingletonProvider<OkHttpClient> okHttpProvider) {
        apiOkHttpProvider = okHttpProvider;
    }
    
    public static void setStatisticsOkHttpProvider(LazySingletonProvider<OkHttpClient> okHttpProvider) {
        statisticsOkHttpProvider = okHttpProvider;
    }

    static OkHttpClient getAnalyseOkHttpClientInstance() {
        return analyseOkHttpProvider.get();
    }

    static OkHttpClient getUuidOkHttpClientInstance() {
        return uuidOkHttpProvider.get();
    }

    public static OkHttpClient getInstance() {
        return apiOkHttpProvider.get();
    }

    /**
     * Only OKDEFAULT and STATISTICS are accepted here. The analyse and uuid clients are reachable
     * only through their own accessors, and any other key throws IllegalArgumentException.
     */
    public static OkHttpClient getInstance(String key) {
        OkHttpClient instance;
        if (key == null) {
            instance = getInstance();
        } else if (key.equals(OKDEFAULT)) {
            instance = defaultOkHttpProvider.get();
        } else if (key.equals(STATISTICS)) {
            instance = statisticsOkHttpProvider.get();
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
        return instance;
    }

}
