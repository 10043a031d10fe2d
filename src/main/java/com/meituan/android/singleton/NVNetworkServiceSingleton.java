/*
 * Holds a provider for the NVNetworkService that callers install with setNVNetworkProvider;
 * getInstance returns null until one is installed, and otherwise the provider's result.
 */
package com.meituan.android.singleton;

import com.dianping.nvnetwork.NVNetworkService;

public class NVNetworkServiceSingleton {
    private static LazySingletonProvider<NVNetworkService> apiNVNetworkProvider;
    
    public static void setNVNetworkProvider(LazySingletonProvider<NVNetworkService> nVNetworkProvider) {
        apiNVNetworkProvider = nVNetworkProvider;
    }

    public static NVNetworkService getInstance() {
        return apiNVNetworkProvider == null ? null : apiNVNetworkProvider.get();
    }
}
