// Stand-in for the SDK's server settings: the environment and the hosts the SDK talks to. Nothing is preset to a real server:
// the HTTP hosts default to the loopback address and there is no fallback socket address until setFallBackIp gives one.
package com.sankuai.xm.login.setting;

import com.sankuai.xm.login.proto.PAddr;

import java.util.ArrayList;
import java.util.List;

public class SettingFactory {

    private static final SettingFactory sInstance = new SettingFactory();

    private EnvType mType = EnvType.ENV_RELEASE;
    private String mHttpHost = "http://127.0.0.1";
    private String mHttpsHost = "http://127.0.0.1";
    private String mHttpHost2 = "http://127.0.0.1";
    private final List<PAddr> mFallBackIp = new ArrayList<>();

    public static SettingFactory getInstance() {
        return sInstance;
    }

    public static SettingFactory getSetting() {
        return sInstance;
    }

    public synchronized EnvType getType() {
        return mType;
    }

    public synchronized void setType(EnvType type) {
        mType = type == null ? EnvType.ENV_RELEASE : type;
    }

    /**
     * The API host; https picks the secure one.
     */
    public synchronized String getHttpHost(boolean https) {
        return https ? mHttpsHost : mHttpHost;
    }

    public synchronized String getHttpHost2() {
        return mHttpHost2;
    }

    public synchronized void setHttpHost(String httpHost, String httpsHost, String httpHost2) {
        mHttpHost = httpHost;
        mHttpsHost = httpsHost;
        mHttpHost2 = httpHost2;
    }

    public synchronized List<PAddr> getFallBackIp() {
        return new ArrayList<>(mFallBackIp);
    }

    public synchronized void setFallBackIp(List<PAddr> list) {
        mFallBackIp.clear();
        if (list != null) {
            mFallBackIp.addAll(list);
        }
    }
}
