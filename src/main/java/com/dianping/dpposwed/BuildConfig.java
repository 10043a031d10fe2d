package com.dianping.dpposwed;

public final class BuildConfig {
    public static final boolean FEATURE_REGISTER = true;
    public static final boolean FEATURE_UPDATE = true;
    public static final boolean FEATURE_LAUNCH = true;
    public static final boolean FEATURE_SMS_SHARE = true;
    public static final String APP_HASHCODE = "810c4231";

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dianping.dpposwed";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "common";
    public static final int VERSION_CODE = 5180;
    public static final String VERSION_NAME = "5.18.0";

    public static final int NET_SDK_APPID = 6;

    public static final String WX_APPID = "YOUR_WX_APPID";
    public static final String ACCOUNT_SERVICE = "com.dianping.serviceimpl.account.DefaultAccountService";
}
