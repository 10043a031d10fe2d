/*
 * Defines the one-to-one call invite packet: caller uid, peer uid, a cts long, session id, name,
 * the peer's short app id, device type and call type. marshall tags the packet with the
 * call-invite URI and pushes the fields. unmarshall pops them back in the same sequence, so the
 * two methods form a single wire layout that both ends must share.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallInvite extends ProtoPacket {
    private long uid;
    private long peerUid;
    private long cts;
    private String sid;
    private String name;
    private byte deviceType;
    private byte callType;
    private short peerAppid;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_INVITE);
        pushInt64(getUid());
        pushInt64(getPeerUid());
        pushInt64(getCts());
        pushString16(getSid());
        pushString16(getName());
        // On the wire, peerAppid comes after the two strings and before the two bytes, which
        // differs from the field declaration order. unmarshall mirrors this, and moving any push
        // without its pop shifts every later field.
        pushShort(getPeerAppid());
        pushByte(getDeviceType());
        pushByte(getCallType());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Decoding starts with the base class so the pops below see the body. The sequence uid,
        // peerUid, cts, sid, name, peerAppid, deviceType, callType must match marshall exactly.
        super.unmarshall(buf);
        setUid(popInt64());
        setPeerUid(popInt64());
        setCts(popInt64());
        setSid(popString16());
        setName(popString16());
        setPeerAppid(popShort());
        setDeviceType(popByte());
        setCallType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallInvite{");
        sb.append("uid=").append(getUid());
        sb.append(", peerUid=").append(getPeerUid());
        sb.append(", cts=").append(getCts());
        sb.append(", sid=").append(getSid());
        sb.append(", name=").append(getName());
        sb.append(", peerAppid=").append(getPeerAppid());
        sb.append(", deviceType=").append(getDeviceType());
        sb.append(", callType=").append(getCallType());
        sb.append('}');
        return sb.toString();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getCallType() {
        return callType;
    }

    public void setCallType(byte callType) {
        this.callType = callType;
    }

    public short getPeerAppid() {
        return peerAppid;
    }

    public void setPeerAppid(short peerAppid) {
        this.peerAppid = peerAppid;
    }
}
