/*
 * Batches several mark-read entries for one user and device, each entry kept as its own byte
 * array. The entries are carried as raw bytes and not parsed here; pushBytesArray writes them
 * after the uid and device type, and popBytesArray reads them back from that position.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PIMMarkReads  extends ProtoPacket {
    private long uid;
    private byte deviceType;
    /**
     * Each inner array is one serialized entry; getMarkReads and setMarkReads hand the array
     * reference itself over without copying.
     */
    private byte [][] markReads;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte[][] getMarkReads() {
        return markReads;
    }

    public void setMarkReads(byte[][] markReads) {
        this.markReads = markReads;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_MARK_READS);
        pushInt64(uid);
        pushByte(deviceType);
        pushBytesArray(markReads);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        deviceType = popByte();
        markReads = popBytesArray();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMMarkReads{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", markReads=").append(Arrays.toString(markReads));
        sb.append('}');
        return sb.toString();
    }
}
