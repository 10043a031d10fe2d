package com.dianping.picasso;

import android.content.Context;

/**
 * The app's Picasso settings: its app id (which picks the mapping files and is sent with script
 * requests) and the Picasso version it speaks.
 */
public class PicassoEnvironment {

    public static final String PICASSO_VERSION = "1.0.0";

    public static Context globalContext;
    private static PicassoEnvironment sEnvironment;

    public int appID;
    public String picassoVersion = PICASSO_VERSION;

    public static synchronized PicassoEnvironment getPicassoEnvironment(Context context) {
        if (globalContext == null && context != null) {
            globalContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (sEnvironment == null) {
            sEnvironment = new PicassoEnvironment();
        }
        return sEnvironment;
    }
}
