/*
 * Server-to-client notice that kicks off the channel logged in with the same device ID, naming it
 * by uid, appid and dt. marshall writes uid, then appid, then dt, which is not the order the
 * fields are declared in. unmarshall pops them in that write order.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * s->c kickoff相同设备ID的通道
 */
public class PKickOffWithSameDeviceId extends ProtoPacket {
    private long uid;
    private short dt;
    private short appid;

    public short getDt() {
        return dt;
    }

    public void setDt(short dt) {
        this.dt = dt;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Overrides the base class getter, so code reading the appid through a ProtoPacket reference
     * gets this field.
     */
    @Override
    public short getAppid() {
        return appid;
    }

    public void setAppid(short appid) {
        this.appid = appid;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PKICKOFF_WITH_SAME_DEVICEID);

        pushInt64(uid); //8bytes
        pushShort(appid); //2bytes
        pushShort(dt); //2bytes
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        uid = popInt64();
        appid = popShort();
        dt = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKickOffWithSameDeviced={");
        sb.append("uid=").append(uid);
        sb.append(", appid=").append(appid);
        sb.append(", dt=").append(dt);
        sb.append("}");
        return sb.toString();
    }
}
