/*
 * Holds a single-message insert request that names a sender, a receiver and a peerUid, together
 * with an isU2S flag. It converts to and from bytes with ProtoPacket's push and pop helpers. The
 * layout equals PPubMsgInsertReq's with one extra 64-bit peerUid inserted after toUid. marshall
 * stamps URI 0xca001b before pushing eleven fields, and unmarshall pops them back in the same
 * order. Fields are plain holders with no validation.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubKFMsgInsertReq extends ProtoPacket {
    private long msgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    /**
     * An extra 64-bit id, pushed right after toUid and before the message bytes; any code sharing
     * this layout must place it in the same slot.
     */
    private long peerUid;
    /**
     * The setter and getter pass the same array reference, so the caller still owns and can change
     * what gets marshalled.
     */
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;
    private boolean isU2S;
    private short channel;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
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

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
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

    public boolean isU2S() {
        return isU2S;
    }

    public void setU2S(boolean u2S) {
        isU2S = u2S;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] marshall() {
        // URI first, then the fields in wire order; adding or moving a push here needs the
        // matching change in unmarshall.
        setUri(0xca001b);
        pushInt64(msgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushInt64(peerUid);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt(svid);
        pushBool(isU2S);
        pushShort(channel);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Fields are popped in marshall's exact order after the base class takes the buffer; a
        // missing peerUid pop would shift the message bytes and all later fields.
        super.unmarshall(buf);
        msgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toUid = popInt64();
        peerUid = popInt64();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
        isU2S = popBool();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubKFMsgInsertReq{");
        sb.append("msgId=").append(msgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", peerUid=").append(peerUid);
        // Arrays.toString shows each byte as a signed decimal, for example [1, -2] for bytes 0x01
        // and 0xFE, and prints null for a null array.
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", svid=").append(svid);
        sb.append(", isU2S=").append(isU2S);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
