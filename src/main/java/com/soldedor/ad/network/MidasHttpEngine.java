/*
 * Process-wide holder that hands out IHttpClient instances; it is created on first use through the
 * nested Handle class. Each getter returns a new client. getMapiHttpClient() wraps the client
 * stored by initMidasHttpEngine and returns null until that method has been called.
 */
package com.soldedor.ad.network;

import android.content.Context;

public class MidasHttpEngine {
    private static String TAG = "MidasHttpEngine";

    private IHttpClient mMapiHttpClient;

    private MidasHttpEngine() {
    }

    public static void initMidasHttpEngine(IHttpClient mapiHttpClient) {
        Handle.instance.mMapiHttpClient = mapiHttpClient;
    }

    public static MidasHttpEngine getInstance() {
        return Handle.instance;
    }

    public IHttpClient getMidasHttpClient() {
        return new MidasHttpClient();
    }

    public IHttpClient getMapiHttpClient(IHttpClient mapiHttpClient) {
        return new MidasMapiHttpClient(mapiHttpClient);
    }

    public IHttpClient getMapiHttpClient() {
        if (mMapiHttpClient != null) {
            return new MidasMapiHttpClient(mMapiHttpClient);
        }
        return null;
    }

    public IHttpClient getCommonClient(Context context) {
        return new MidasCommonClient(context);
    }

    /**
     * The JVM initialises Handle, and with it the singleton, only on first access, under
     * class-initialisation locking.
     */
    static class Handle {
        private static MidasHttpEngine instance = new MidasHttpEngine();
    }
}
