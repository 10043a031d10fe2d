/*
 * Holds a single-message insert request that names a sender, a receiver and a groupUid, and
 * converts it to and from bytes through the push and pop helpers of ProtoPacket. Callers set the
 * fields, then call marshall, which stamps URI 0xca0011 and pushes ten fields in a fixed order.
 * unmarshall rebuilds the fields by popping them in that same order. Values are stored exactly as
 * given, with Java's zero values for unset fields.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PMsgInsertWithoutListReq extends ProtoPacket {
    private long toMsgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    private long groupUid;
    /**
     * Stores the caller's array reference, with no copy: setMessage and getMessage hand over the
     * same array, so changing it after setting changes what marshall later pushes.
     */
    private byte[] message;
    private long cts;
    /**
     * A Java short, so an app value above 32767 must be cast by the caller and wraps: 40000
     * becomes -25536 and is sent and read back as -25536.
     */
    private short toAppId;
    private int svid;
    private short channel;

    public long getToMsgId() {
        return toMsgId;
    }

    public void setToMsgId(long toMsgId) {
        this.toMsgId = toMsgId;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getSvid() {
        return svid;
    }

    public void setSvid(int svid) {
        this.svid = svid;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] marshall() {
        // The URI is set before any field is pushed, and the push sequence below is the wire
        // layout; it must stay identical to the pop sequence in unmarshall.
        setUri(0xca0011);
        pushInt64(toMsgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushInt64(groupUid);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        pushShort(channel);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The buffer goes to the base class before any field is popped, and each pop takes the
        // next value in push order; swapping two pops, such as toUid and groupUid, silently
        // exchanges their values.
        super.unmarshall(buf);
        toMsgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toUid = popInt64();
        groupUid = popInt64();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
        channel = popShort();

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgInsertWithoutListReq{");
        sb.append("toMsgId=").append(toMsgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", groupUid=").append(groupUid);
        // Arrays.toString prints each byte as a signed decimal, so 0xFE shows as -2, and a null
        // message prints as null.
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
