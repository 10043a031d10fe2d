/*
 * Holds RawCall.Factory providers for four transport kinds, each installed through its setter, and
 * returns a factory by type. The no-argument getInstance and a null type both resolve to the oknv
 * factory. As with the other singletons here, a lookup whose provider was never set dereferences
 * null and fails.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public class RetrofitCallFactorySingleton {
    public static final String OKHTTP = "okhttp";
    public static final String NVNETWORK = "nvnetwork";
    public static final String OKNV = "oknv";
    public static final String MAPI = "mapi";

    /**
     * The type constants OKHTTP, NVNETWORK, OKNV and MAPI each select one of these four fields.
     */
    private static LazySingletonProvider<RawCall.Factory> okHttpCallFactoryProvider;
    private static LazySingletonProvider<RawCall.Factory> nvNetworkCallFactoryProvider;
    private static LazySingletonProvider<RawCall.Factory> oknvCallFactoryProvider;
    private static LazySingletonProvider<RawCall.Factory> mapiCallFactoryProvider;

    public static void setOkHttpCallFactoryProvider(LazySingletonProvider<RawCall.Factory> callFactoryProvider) {
        okHttpCallFactoryProvider = callFactoryProvider;
    }

    public static void setNvNetworkCallFactoryProvider(LazySingletonProvider<RawCall.Factory> callFactoryProvider) {
        nvNetworkCallFactoryProvider = callFactoryProvider;
    }

    public static void setOknvCallFactoryProvider(LazySingletonProvider<RawCall.Factory> callFactoryProvider) {
        oknvCallFactoryProvider = callFactoryProvider;
    }

    public static void setMapiCallFactoryProvider(LazySingletonProvider<RawCall.Factory> callFactoryProvider) {
        mapiCallFactoryProvider = callFactoryProvider;
    }

    public static RawCall.Factory getInstance() {
        // The oknv provider is the default, so it must be set before any untyped lookup.
        return oknvCallFactoryProvider.get();
    }

    /**
     * Matching is exact and case-sensitive through equals. For example, "okhttp" returns the
     * okHttp factory, while "OkHttp" throws IllegalArgumentException.
     */
    public static RawCall.Factory getInstance(String type) {
        RawCall.Factory factory;
        if (type == null) {
            factory = getInstance();
        } else if (type.equals(OKHTTP)) {
            factory = okHttpCallFactoryProvider.get();
        } else if (type.equals(NVNETWORK)) {
            factory = nvNetworkCallFactoryProvider.get();
        } else if (type.equals(OKNV)) {
            factory = oknvCallFactoryProvider.get();
        } else if (type.equals(MAPI)) {
            factory = mapiCallFactoryProvider.get();
        } else {
            throw new IllegalArgumentException("key:" + type + "not supported");
        }
        return factory;
    }
}
