/*
 * Holds one process-wide MApiServiceProvider in a static field; config must run before any
 * getProvider call, which otherwise throws IllegalStateException.
 */
package com.dianping.dataservice.mapi;

public class MApiServiceConfig {

    private static MApiServiceProvider mProvider;

    public static MApiServiceProvider getProvider() {
        if (mProvider == null) {
            throw new IllegalStateException(
                    "must config MApiServiceProvider by MApiServiceConfig.config()");
        }
        return mProvider;
    }

    public static void config(MApiServiceProvider provider) {
        // Null is ignored, keeping any earlier provider.
        if (provider != null) {
            mProvider = provider;
        }
    }
}
