/*
 * Lazily creates one shared RawCall.Factory built on HttpURLConnection and returns that same
 * instance on every later call.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The default transport of the OneId requests when the app sets none: HttpURLConnection.
 */
public final class StatisticsCallFactory {
    private static volatile RawCall.Factory sInstance;

    private StatisticsCallFactory() {
    }

    public static RawCall.Factory getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built factory, and the second check inside the lock stops two threads that both saw null
        // from creating two.
        if (sInstance == null) {
            synchronized (StatisticsCallFactory.class) {
                if (sInstance == null) sInstance = UrlConnectionCallFactory.create();
            }
        }
        return sInstance;
    }
}
