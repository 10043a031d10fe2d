/*
 * Defines the call ping packet: a uid, a cts long, a device type byte and the session id. The
 * fields are encoded under the call-ping URI and decoded by unmarshall in the same order.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallPing extends ProtoPacket {

    private long uid;
    private long cts;
    private byte deviceType;
    private String sid;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_PING);
        pushInt64(getUid());
        pushInt64(getCts());
        pushByte(getDeviceType());
        // Unlike the other call packets here, the session id string comes last, after the device
        // byte, and unmarshall reads it last as well.
        pushString16(getSid());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Decoding begins with the base class. The body must then be popped as uid, cts,
        // deviceType, sid to mirror marshall.
        super.unmarshall(buf);
        setUid(popInt64());
        setCts(popInt64());
        setDeviceType(popByte());
        setSid(popString16());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallPing{");
        sb.append("uid=").append(getUid());
        sb.append(", cts=").append(getCts());
        sb.append(", deviceType=").append(getDeviceType());
        sb.append(", sid=").append(getSid());
        sb.append('}');
        return sb.toString();
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
