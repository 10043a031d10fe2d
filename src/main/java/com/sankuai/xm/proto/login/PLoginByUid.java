/*
 * Client-to-server login request keyed by user id. It also carries the OS, SDK version, cookie,
 * device identifier, extra version bytes, device type, push token and device data. The caller
 * fills these through the setters and calls marshall, which stamps the login-by-uid URI and writes
 * the fields in a fixed order before the base class builds the packet. unmarshall reverses this
 * after the base class has parsed the buffer, so a peer using any other field order would misread
 * every later field.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * C->S
 */
public class PLoginByUid extends ProtoPacket {
    // uid
    private long uid;
    // OS
    private short os;
    // SDK版本
    private int sdkVersion;
    // cookie
    private byte[] cookie;
    // 设备ID
    private byte[] deviceId; //设备唯一标识
    // 附加版本信息
    private byte[] version;
    //设备类型
    private short deviceType;
    //推送token
    private byte[] pushToken;
    // 设备数据
    private byte[] deviceData;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public short getOs() {
        return os;
    }

    public void setOs(short os) {
        this.os = os;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getVersion() {
        return version;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte[] getPushToken() {
        return pushToken;
    }

    public void setPushToken(byte[] pushToken) {
        this.pushToken = pushToken;
    }

    public byte[] getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(byte[] deviceData) {
        this.deviceData = deviceData;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_PLOGIN_BY_UID);

        pushInt64(uid); //8bytes
        pushShort(os); //2bytes
        // sdkVersion is pushed as an int, between the short os and the first byte array, and the
        // receiver relies on this exact position.
        pushInt(sdkVersion);
        pushBytes(cookie);
        pushBytes(deviceId);
        pushBytes(version);

        // deviceType comes after the three byte arrays rather than next to os, so a reader gets it
        // only after cookie, deviceId and version have been popped.
        pushShort(deviceType); //2bytes
        pushBytes(pushToken); //Nbytes
        pushBytes(deviceData); //Nbytes
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        uid = popInt64();
        os = popShort();
        sdkVersion = popInt();
        cookie = popBytes();
        deviceId = popBytes();
        version = popBytes();

        // These reads mirror the pushes in marshall one for one, so a new field has to be added at
        // the same position in both methods.
        deviceType = popShort();
        pushToken = popBytes();
        deviceData = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLoginByUid={");
        sb.append("uid=").append(uid);
        sb.append(", os=").append(os);
        sb.append(", sdkVersion=").append(sdkVersion);
        sb.append(", cookie=").append(cookie);
        sb.append(", deviceId=").append(deviceId);
        sb.append(", version=").append(version);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", pushToken=").append(pushToken);
        sb.append(", devicedata=").append(deviceData);
        sb.append('}');
        return sb.toString();
    }
}
