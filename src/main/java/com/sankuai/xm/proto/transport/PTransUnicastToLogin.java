/*
 * Unicast packet that carries a payload together with a uid, a device type and an lgid. marshall
 * stamps its own uri and writes data, uid, deviceType and lgid in that order. unmarshall(byte[])
 * calls the base unmarshall first and then reads these fields back in the same order. The appid
 * passed to the constructor is stored on the base packet through setAppId rather than in a field
 * of this class, and toString reads it back with getAppid.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

public class PTransUnicastToLogin extends ProtoPacket {
    public PTransUnicastToLogin() {
    }

    private long uid;
    private byte[] data;
    private byte deviceType;
    private long lgid;

    public PTransUnicastToLogin(byte[] data, long uid, byte deviceType,long lgid,short appid) {
        this.data = data;
        this.uid = uid;
        this.deviceType = deviceType;
        this.lgid = lgid;
        this.setAppId(appid);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * getDt and setDt access the deviceType field under a shorter name.
     */
    public byte getDt() {
        return deviceType;
    }

    public void setDt(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getLgid() {
        return lgid;
    }

    public void setLgid(long lgid) {
        this.lgid = lgid;
    }

    @Override
    public byte[] marshall() {
        setUri(0x75300019);
        pushBytes(data);
        pushInt64(uid);
        pushByte(deviceType);
        pushInt64(lgid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        data = popBytes();
        uid = popInt64();
        deviceType = popByte();
        lgid = popInt64();

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransUnicastToLogin{");
        sb.append("uid=").append(uid);
        sb.append(", dt=").append(deviceType);
        sb.append(", ai=").append(getAppid());
        sb.append(", lgid=").append(lgid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
