/*
 * Defines the call member-join packet: a uid, the session id and a device type. The fields are
 * encoded in that order under the member-join URI and decoded in the same order.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallJoin extends ProtoPacket {
    private long uid;
    private String sid;
    private byte deviceType;

    @Override
    public byte[] marshall() {
        // The body layout is the same as the leave packet's, so only the URI set here tells the
        // two apart.
        setUri(CallUris.URI_CALL_MEMBER_JOIN);
        pushInt64(getUid());
        pushString16(getSid());
        pushByte(getDeviceType());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The pop order must match marshall: uid, sid, then the device byte.
        super.unmarshall(buf);
        setUid(popInt64());
        setSid(popString16());
        setDeviceType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallJoin{");
        sb.append("uid=").append(uid);
        sb.append(", sid=").append(getSid());
        sb.append(", deviceType=").append(getDeviceType());
        sb.append('}');
        return sb.toString();
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
