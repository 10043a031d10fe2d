/*
 * Defines the call notify packet: a uid, the session id, an action byte and a device type byte.
 * The fields are encoded under the call-notify URI and decoded by unmarshall in the same order.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallNotify extends ProtoPacket {
    private long uid;
    private String sid;
    private byte deviceType;
    private byte action;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_NOTIFY);
        pushInt64(getUid());
        pushString16(getSid());
        // action is written before deviceType, the reverse of the field declarations. unmarshall
        // pops in this wire order, so swapping either pair alone would put each byte in the other
        // field.
        pushByte(getAction());
        pushByte(getDeviceType());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class decodes first, then the body is read as uid, sid, action, deviceType.
        super.unmarshall(buf);
        setUid(popInt64());
        setSid(popString16());
        setAction(popByte());
        setDeviceType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallNotify{");
        sb.append("uid=").append(uid);
        sb.append(", sid=").append(getSid());
        sb.append(", action=").append(getAction());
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

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }
}
