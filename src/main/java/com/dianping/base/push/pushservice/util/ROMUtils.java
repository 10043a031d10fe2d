package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells the phone maker's system, which decides the vendor push channel, from the brand and
 * manufacturer in android.os.Build.
 */
public class ROMUtils {

    public static boolean isMIUI() {
        return isX("XIAOMI");
    }

    public static boolean isHuawei() {
        return isX("HUAWEI") || isX("HONOR");
    }

    public static boolean isMeiZu() {
        return isX("MEIZU");
    }

    public static boolean isOppo(Context context) {
        return isX("OPPO") || isX("ONEPLUS") || isX("REALME");
    }

    public static boolean isVivo() {
        return isX("VIVO");
    }

    /**
     * True when the manufacturer or the brand contains the given name, ignoring case.
     */
    public static boolean isX(String name) {
        String n = name.toLowerCase();
        return (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(n))
                || (Build.BRAND != null && Build.BRAND.toLowerCase().contains(n));
    }
}
