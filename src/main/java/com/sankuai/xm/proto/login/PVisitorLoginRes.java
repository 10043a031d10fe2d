/*
 * Server-to-client answer to a visitor login, carrying a result code, the user id and a cookie.
 * marshall writes them under the visitor-login response URI as an int, a 64-bit id and a byte
 * array. This matches the leading layout of PLoginByUidRes without its last two arrays. unmarshall
 * pops them in the same order.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * S->C
 */
public class PVisitorLoginRes extends ProtoPacket {
    // 结果
    private int resCode;
    // uid
    private long uid;
    // cookie
    private byte[] cookie;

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

    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_LOGIN_PVISITOR_LOGIN_RES);

        pushInt(resCode);
        pushInt64(uid);
        pushBytes(cookie);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        resCode = popInt();
        uid = popInt64();
        cookie = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PVisitorLoginRes={");
        sb.append("resCode=").append(resCode);
        sb.append(", uid=").append(uid);
        // The cookie is logged under the label xsid, as in PLoginByUidRes.
        sb.append(", xsid=").append(cookie);
        sb.append('}');
        return sb.toString();
    }
}
