/*
 * Answers whether videos may auto-play on Wi-Fi by reading a boolean preference through SpHelper,
 * passing true as the default value. One instance is created lazily with double-checked locking on
 * the volatile field, and readResolve makes deserialization return that same instance.
 */
package com.dianping.videoview.utils;

import com.dianping.videoview.base.IMVideoEnvironment;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This class is used for getting auto play Settings
 */
public class WifiAutoPlayHelper implements Serializable {

    private static volatile WifiAutoPlayHelper instance = null;

    public static WifiAutoPlayHelper getInstance() {
        if (instance == null) {
            synchronized (WifiAutoPlayHelper.class) {
                if (instance == null) {
                    instance = new WifiAutoPlayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Set by the first construction; any later constructor call, such as one made reflectively,
     * throws IllegalStateException.
     */
    private static boolean flag = false;

    private WifiAutoPlayHelper() {
        if (flag) {
            throw new IllegalStateException("Reflection attack!!");
        }
        flag = true;
    }

    private String preName = "com.dianping.v1";

    private String prekey = "PlayVideoInWifi";

    public boolean isAutoPlayInWifi() {
        return isAutoPlayInWifi(preName, prekey);
    }

    /**
     * Reads the given preference file and key instead of the defaults held in preName and prekey.
     */
    public boolean isAutoPlayInWifi(String preName, String preKey) {
        return (Boolean) SpHelper.get(IMVideoEnvironment.getInstance().applicationContext, preName, preKey, true);
    }

    public Object readResolve() throws ObjectStreamException {
        return instance;
    }
}
