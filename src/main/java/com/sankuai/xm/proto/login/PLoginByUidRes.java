/*
 * Server-to-client answer to a login by user id, holding a result code, the user id, a cookie, the
 * device data from the previous login and an altoken. marshall writes them under the login-by-uid
 * response URI as an int, a 64-bit id and three byte arrays. unmarshall pops them in that same
 * order once the base class has parsed the buffer.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * S->C
 */
public class PLoginByUidRes extends ProtoPacket {
    // 结果
    private int resCode;
    // uid
    private long uid;
    // cookie
    private byte[] cookie;
    // 上次登录设备数据
    private byte[] lastDeviceData;
    // altoken
    private byte[] altoken;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte[] getLastDeviceData() {
        return lastDeviceData;
    }

    public void setLastDeviceData(byte[] lastDeviceData) {
        this.lastDeviceData = lastDeviceData;
    }

    public byte[] getAltoken() {
        return altoken;
    }

    public void setAltoken(byte[] altoken) {
        this.altoken = altoken;
    }

    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_PLOGIN_BY_UID_RES);

        // resCode goes first, so a reader gets the result before the user id and the byte arrays.
        pushInt(resCode);
        pushInt64(uid);
        pushBytes(cookie);
        pushBytes(lastDeviceData);
        pushBytes(altoken);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        resCode = popInt();
        uid = popInt64();
        cookie = popBytes();
        lastDeviceData = popBytes();
        altoken = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLoginByUidRes={");
        sb.append("resCode=").append(resCode);
        sb.append(", uid=").append(uid);
        // The cookie field is logged under the label xsid, so log searches for it need that name.
        sb.append(", xsid=").append(cookie);
        sb.append(", lastDeviceData=").append(lastDeviceData);
        sb.append(", altoken=").append(altoken);
        sb.append('}');
        return sb.toString();
    }
}
