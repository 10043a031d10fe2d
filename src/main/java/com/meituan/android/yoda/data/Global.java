package com.meituan.android.yoda.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The verification requests in progress, by request code.
 */
public class Global {

    private static final ConcurrentHashMap<String, CallerPackage> PACKAGES = new ConcurrentHashMap<>();

    /**
     * Stores the package and builds its TypeChecker from the page data's "type" (groups split by
     * "|", types by ",").
     */
    public static void put(String requestCode, CallerPackage callerPackage) {
        if (requestCode == null || callerPackage == null) {
            return;
        }
        Object type = callerPackage.yodaResult != null && callerPackage.yodaResult.data != null
                ? callerPackage.yodaResult.data.get("type") : null;
        callerPackage.typeChecker = TypeChecker.instance(type == null ? "" : String.valueOf(type));
        PACKAGES.put(requestCode, callerPackage);
    }

    public static CallerPackage query(String requestCode) {
        return requestCode == null ? null : PACKAGES.get(requestCode);
    }

    public static CallerPackage remove(String requestCode) {
        return requestCode == null ? null : PACKAGES.remove(requestCode);
    }

    public static void removeAll() {
        PACKAGES.clear();
    }
}
