// Stand-in for the key holder of the vendor geo-location SDK: keeps the key and app id it is given.
package com.dianping.locationservice.impl286.constants;

public class GeoKey {

    private static String authKey;
    private static int appId;

    public static void setAuto_key(String key, int id) {
        authKey = key;
        appId = id;
    }

    public static int getAppId() {
        return appId;
    }
}
