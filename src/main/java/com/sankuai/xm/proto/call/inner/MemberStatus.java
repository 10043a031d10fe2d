/*
 * Carries one call member's uid, app id, device type and call status as a nested record, and the
 * member-change notice uses it as array elements. marshall and both unmarshall overloads share one
 * field order on the wire: uid, device type, status, app id. That order differs from the order the
 * fields are declared in. The readers must mirror the writer exactly, so any new field has to go
 * at the same position on both sides.
 */
package com.sankuai.xm.proto.call.inner;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class MemberStatus extends ProtoPacket {

    /**
     * Values meant for the status field; the field is a plain byte, so values outside this set are
     * still stored and decoded unchanged.
     */
    public static final byte NONE      = 0;
    public static final byte INVITING  = 1;
    public static final byte JOINED    = 2;
    public static final byte HANG_UP   = 3;
    public static final byte BUSY      = 4;
    public static final byte REJECTED  = 5;
    public static final byte TIMEOUT   = 6;

    private long   uid;
    private short  appId;
    private byte deviceType;
    private byte status;

    /**
     * Leaves every field at zero until unmarshall or the setters fill it.
     */
    public MemberStatus() {

    }

    public MemberStatus(long uid, short appId, byte deviceType, byte status) {
        setUid(uid);
        setAi(appId);
        setDt(deviceType);
        setStatus(status);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public byte[] marshall() {
        // Written as uid, device type, status, app id; both unmarshall overloads pop in this same
        // order.
        pushInt64(getUid());
        pushByte(getDt());
        pushByte(getStatus());
        pushShort(getAi());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class consumes the buffer first, then the fields are popped in the order
        // marshall wrote them.
        super.unmarshall(buf);
        setUid(popInt64());
        setDt(popByte());
        setStatus(popByte());
        setAi(popShort());
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        // Same field order as the byte-array overload, reading from a ByteBuffer instead.
        super.unmarshall(buf);
        setUid(popInt64());
        setDt(popByte());
        setStatus(popByte());
        setAi(popShort());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MemberStatus{");
        sb.append("uid=").append(uid);
        sb.append(", ai=").append(getAi());
        sb.append(", dt=").append(getDt());
        sb.append(", status=").append(getStatus());
        sb.append('}');
        return sb.toString();
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte getDt() {
        return deviceType;
    }

    public void setDt(byte deviceType) {
        this.deviceType = deviceType;
    }

    public short getAi() {
        return appId;
    }

    public void setAi(short appId) {
        this.appId = appId;
    }
}
