/*
 * Holds permission names as string constants in a nested class, so callers can reference them
 * without repeating the literals.
 */
package com.dianping.dpposwed;

public final class Manifest {
    public static final class permission {
        /**
         * These three names are prefixed with this app's package, while INTERNET and
         * ACCESS_WIFI_STATE are Android platform permissions.
         */
        public static final String C2D_MESSAGE = "com.dianping.dpposwed.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dianping.dpposwed.permission.MIPUSH_RECEIVE";
        public static final String MESSAGE = "com.dianping.dpposwed.push.permission.MESSAGE";
        public static final String INTERNET = "android.permission.INTERNET";
        public static final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
    }
}
