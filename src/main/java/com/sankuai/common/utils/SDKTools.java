/*
 * Exposes the platform API level and reads a neighboring cell's LAC through reflection.
 */
package com.sankuai.common.utils;

import android.os.Build;
import android.telephony.NeighboringCellInfo;

import java.lang.reflect.Method;

public class SDKTools {

    /**
     * Parsed once at class load from the string Build.VERSION.SDK.
     */
    private static final int SDK_VERSION = Integer.valueOf(Build.VERSION.SDK);

    public static int neighboringCellInfoGetlac(final NeighboringCellInfo cellInfo) {
        int lac = 0;
        int sdkVersion = SDK_VERSION;
        try {
            // getLac is looked up reflectively only above level 3; otherwise, or on any exception,
            // 0 is returned.
            if(sdkVersion > 3) {
                Method m = NeighboringCellInfo.class.getMethod("getLac");
                Integer i = (Integer)m.invoke(cellInfo);
                if(i != null) {
                    lac = i.intValue();
                }
            }
        } catch (Exception ex) {
        }
        return lac;
    }

    public static int getSDKVersion() {
        return SDK_VERSION;
    }


}
