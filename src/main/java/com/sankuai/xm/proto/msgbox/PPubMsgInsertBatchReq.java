/*
 * Holds one message blob, from one sender, aimed at several receivers at once, each listed with a
 * message id. It converts to and from bytes with ProtoPacket's push and pop helpers. marshall
 * stamps URI 0xca0015 and pushes the fields in an order that differs from their declaration order.
 * unmarshall pops them back in that same order. Arrays are stored by reference, with no length or
 * content checks.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubMsgInsertBatchReq extends ProtoPacket {
    private byte deviceType;
    private long fromUid;
    /**
     * Held by reference; it is pushed after toUids, even though it is declared before them.
     */
    private long[] msgIds;
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;
    /**
     * Declared after msgIds but placed on the wire before them, so the push order, not the field
     * order, sets the layout.
     */
    private long[] toUids;
    private int seq;
    private short channel;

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

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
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

    public long[] getToUids() {
        return toUids;
    }

    public void setToUids(long[] toUids) {
        this.toUids = toUids;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] marshall() {
        setUri(0xca0015);
        pushByte(deviceType);
        pushInt64(fromUid);
        // The two id arrays go out as toUids then msgIds, and unmarshall pops them in the same
        // sequence; swapping either side would silently exchange the receiver list with the
        // message-id list.
        pushInt64Array(toUids);
        pushInt64Array(msgIds);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        // seq is an int pushed between svid and channel, so its slot must match the popInt that
        // follows popInt for svid.
        pushInt(seq);
        pushShort(channel);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The buffer is handed to the base class first, and then each field is popped in
        // marshall's order, with both arrays read through popInt64Array.
        super.unmarshall(buf);
        deviceType = popByte();
        fromUid = popInt64();
        toUids = popInt64Array();
        msgIds = popInt64Array();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
        seq = popInt();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubMsgInsertBatchReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        // Arrays.toString lists each id, so toUids {7, 9} prints as [7, 9], and a null array
        // prints as null.
        sb.append(", toUids=").append(Arrays.toString(toUids));
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append(", seq=").append(seq);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
