/*
 * Recipient key made of a uid, an appid and a device type. It is marshalled as a 64-bit value
 * followed by two shorts, and both unmarshall overloads read it back in the same order.
 * PTransInnerMulticastWithLgid keeps these keys in per-lgid sets. Because equals and hashCode both
 * cover all three fields, they decide which recipients count as duplicates.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class TripletUid extends ProtoPacket {

    private long uid;
    private short appid;
    private short deviceType;

    public TripletUid() {
    }

    public TripletUid(long uid, short appid, short dt) {
        this.uid = uid;
        this.appid = appid;
        this.deviceType = dt;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Overrides the base packet's getAppid to return this class's own appid field, which equals
     * and hashCode go through.
     */
    @Override
    public short getAppid() {
        return appid;
    }

    public void setAppid(short appId) {
        this.appid = appId;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        pushInt64(uid);
        pushShort(appid);
        pushShort(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        appid = popShort();
        deviceType = popShort();
    }

    @Override
    public void unmarshall(ByteBuffer body) {
        super.unmarshall(body);
        uid = popInt64();
        appid = popShort();
        deviceType = popShort();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TripletUid && this.uid == ((TripletUid) obj).getUid()
                && this.appid == ((TripletUid) obj).getAppid()
                && this.deviceType == ((TripletUid) obj).getDeviceType();
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.getDeviceType();
        result = 31 * result + this.getAppid();
        // Example: uid 5, appid 1, deviceType 2 gives 17*31+2 = 529, then 529*31+1 = 16400, then
        // 16400*31+5 = 508405; uid ^ (uid >>> 32) folds the high half of the uid into the low
        // half.
        result = 31 * result + (int) (this.getUid() ^ (this.getUid() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TripletUid{");
        sb.append("uid=").append(uid);
        sb.append(", appid=").append(appid);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
