package com.dianping.utils;

import com.dianping.app.Environment;
import com.dianping.util.DeviceUtils;
import com.meituan.epassport.EPassportSDK;

/**
 * The values the EPassport sign-in needs from the app. The app key and secret are placeholders
 * like the other keys of the app; the device id is the app's uuid. No fingerprint SDK is in the
 * build, so the fingerprint is empty.
 */
public class EPassportParams implements EPassportSDK.IRequiredParams {

    /**
     * The app id the app uses with the platform services (network, crash reports).
     */
    private static final int BG_SOURCE = 6;

    @Override
    public String getAppSecret() {
        return "EPASSPORT_APP_SECRET_PLACEHOLDER";
    }

    @Override
    public String getSubBrandWaimaiAppSecret() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return Environment.versionName();
    }

    @Override
    public String getAppKey() {
        return "EPASSPORT_APP_KEY_PLACEHOLDER";
    }

    @Override
    public String getSubBrandWaimaiAppKey() {
        return "";
    }

    @Override
    public String getUUID() {
        return DeviceUtils.uuid();
    }

    @Override
    public String getFingerPrint() {
        return "";
    }

    @Override
    public int getBgSource() {
        return BG_SOURCE;
    }

    /**
     * Accounts of the merchant platform.
     */
    @Override
    public int getPartType() {
        return 0;
    }

    @Override
    public boolean getLogDebug() {
        return Environment.isDebug();
    }

    @Override
    public String getBizServicePhone() {
        return "";
    }
}
