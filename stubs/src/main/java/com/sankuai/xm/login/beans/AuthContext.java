// Stand-in for the SDK's login beans: what a sign-in on the long connection sends (the type picks the packet: 0 passport, 1 uid, 2 visitor) and the address it went to.
package com.sankuai.xm.login.beans;

import com.sankuai.xm.login.manager.lvs.Address;

public abstract class AuthContext {
    public static final int TYPE_PASSPORT = 0;
    public static final int TYPE_UID = 1;
    public static final int TYPE_VISITOR = 2;

    private final int mType;
    private short mAppId;
    private String mDeviceId;
    private String mAppVersion;
    private String mPushToken;
    private String mDeviceData;
    private Address mAddress;

    protected AuthContext(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public short getAppId() {
        return mAppId;
    }

    public void setAppId(short appId) {
        mAppId = appId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public String getDeviceData() {
        return mDeviceData;
    }

    public void setDeviceData(String deviceData) {
        mDeviceData = deviceData;
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }
}
