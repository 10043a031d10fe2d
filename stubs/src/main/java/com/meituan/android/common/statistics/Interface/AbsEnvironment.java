// Stand-in for the statistics SDK's environment base class: IEnvironment plus the values the SDK can find itself.
package com.meituan.android.common.statistics.Interface;

public abstract class AbsEnvironment implements IEnvironment {

    /**
     * The app version; null lets the SDK read it from the package.
     */
    public String getAPP() {
        return null;
    }

    /**
     * Every value as a map, for the event envelope.
     */
    public java.util.Map<String, String> toMap() {
        java.util.Map<String, String> map = new java.util.HashMap<String, String>();
        put(map, "app_name", getAppName());
        put(map, "app", getAPP());
        put(map, "ch", getCh());
        put(map, "lch", getLch());
        put(map, "lat", getLat());
        put(map, "lng", getLng());
        put(map, "pushid", getPushId());
        put(map, "subcid", getSubcid());
        put(map, "imsi", getImsi());
        put(map, "dpid", getDPID());
        put(map, "uid", getUid());
        put(map, "logintype", getLoginType());
        put(map, "ct", getCityId());
        put(map, "mno", getMno());
        put(map, "ps", getPs());
        put(map, "localsource", getLocalSource());
        return map;
    }

    private static void put(java.util.Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
    }
}
