/*
 * Exposes Apache HttpClient instances that wrap the OkHttp clients held by OkHttpClientSingleton,
 * with one provider per key. Each provider's createInstance builds an OkApacheClient around the
 * matching OkHttp client, so that OkHttp provider must be set in OkHttpClientSingleton before the
 * first lookup. getInstance(String) maps a key to its provider.
 */
package com.meituan.android.singleton;

import com.squareup.okhttp.apache.OkApacheClient;

import org.apache.http.client.HttpClient;

public class HttpClientSingleton {
    public static final String DEFAULT = "default";
    public static final String ANALYSER = "analyser";
    public static final String UUID = "uuid";

    /**
     * Backs the no-key lookup and wraps the api OkHttp client, not the okdefault one.
     */
    private static final LazySingletonProvider<HttpClient> apiHttpProvider = new LazySingletonProvider<HttpClient>() {
        @Override
        protected HttpClient createInstance() {
            return new OkApacheClient(OkHttpClientSingleton.getInstance());
        }
    };
    private static final LazySingletonProvider<HttpClient> defaultHttpProvider = new LazySingletonProvider<HttpClient>() {
        @Override
        protected HttpClient createInstance() {
            return new OkApacheClient(OkHttpClientSingleton.getInstance(OkHttpClientSingleton.OKDEFAULT));
        }
    };
    private static final LazySingletonProvider<HttpClient> analyserHttpProvider = new LazySingletonProvider<HttpClient>() {
        @Override
        protected HttpClient createInstance() {
            return new OkApacheClient(OkHttpClientSingleton.getAnalyseOkHttpClientInstance());
        }
    };
    /**
     * Uses the package-private uuid accessor on OkHttpClientSingleton, which this class can reach
     * because both share a package.
     */
    private static final LazySingletonProvider<HttpClient> uuidHttpProvider = new LazySingletonProvider<HttpClient>() {
        @Override
        protected HttpClient createInstance() {
            return new OkApacheClient(OkHttpClientSingleton.getUuidOkHttpClientInstance());
        }
    };

    public static HttpClient getInstance() {
        return apiHttpProvider.get();
    }

    /**
     * A null key falls back to the api client. For example, DEFAULT selects the okdefault-backed
     * client, and any other string throws IllegalArgumentException.
     */
    public static HttpClient getInstance(String key) {
        HttpClient instance;
        if (key == null) {
            instance = getInstance();
        } else if (key.equals(DEFAULT)) {
            instance = defaultHttpProvider.get();
        } else if (key.equals(ANALYSER)) {
            instance = analyserHttpProvider.get();
        } else if (key.equals(UUID)) {
            instance = uuidHttpProvider.get();
        } else {
            throw new IllegalArgumentException("key:" + key + "not supported");
        }
        return instance;
    }
}
