package com.dianping.picassocontroller;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Script bundles registered by name (for example "@dp/knb"), which controller scripts load with
 * require(name).
 */
public class JSBundleManager {

    private static final ConcurrentHashMap<String, String> BUNDLES = new ConcurrentHashMap<>();

    public static void registerJSBundle(String moduleName, String jsBundle) {
        if (moduleName != null && jsBundle != null) {
            BUNDLES.put(moduleName, jsBundle);
        }
    }

    /** The bundle's code, or null if none is registered under the name. */
    public static String getJSBundle(String moduleName) {
        return moduleName == null ? null : BUNDLES.get(moduleName);
    }
}
