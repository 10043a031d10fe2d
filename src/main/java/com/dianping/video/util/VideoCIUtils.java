/*
 * Compares Build.MODEL with fixed lists of device model strings so callers can decide whether to
 * apply device-specific handling for the green-screen, green-edge and reversed-camera cases. Each
 * method builds its list on every call and returns true only for a match.
 */
package com.dianping.video.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoCIUtils {
    /**
     * 当前机型是否属于华为绿幕机型列表
     */
    public static boolean hasHuaWeiGreenScreenCI(){
        // Uses substring matching, so a model string that contains a listed entry together with
        // extra characters still counts. A null model never matches.
        boolean result = false;
        ArrayList arrayList = new ArrayList(Arrays.asList(
                "H60-L01","H60-L11",
                "H60-L02","H60-L12", "H60-L21", "H60-L03","MT7-TL10", "MT7-TL00", "MT7-CL00", "MT7-UL00","EVA-AL00", "EVA-AL10", "EVA-DL00", "EVA-TL00",
                "NXT-AL10", "NXT-TL00", "NXT-CL00","NXT-DL00",
                "KNT-AL10", "KNT-AL20", "KNT-UL10", "KNT-TL10",
                "FRD-AL00", "FRD-DL00",
                "VIE-AL10", "FRD-AL10"
        ));
        String MODEL = Build.MODEL;
        for (Object object : arrayList) {
            if(MODEL != null &&  MODEL.contains((String)object)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean hasGreenSideCI(){
        ArrayList arrayList = new ArrayList(Arrays.asList("SM-C9000","DIG-AL00","1505-A02","Vivo X9"));
        // Needs exact, case-sensitive equality, unlike the substring check above.
        return arrayList.contains(Build.MODEL);
    }

    /**
     * Both camera checks match a single model by exact equality.
     */
    public static boolean hasCameraReverse() {
        ArrayList arrayList = new ArrayList(Arrays.asList("Nexus 5X"));
        return arrayList.contains(Build.MODEL);
    }

    public static boolean hasFrontCameraReverse() {
        ArrayList arrayList = new ArrayList(Arrays.asList("Nexus 6P"));
        return arrayList.contains(Build.MODEL);
    }
}
