/*
 * Holds a single-message insert request that names a sender and a receiver and carries an isU2S
 * flag. It converts to and from bytes through ProtoPacket's push and pop helpers. marshall stamps
 * URI 0xca0030 and pushes the fields. Its field order matches PPubMsgInsertReq exactly, so only
 * the URI tells the two apart on the wire. unmarshall pops the fields back in the same sequence.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubInsertOfflineReq extends ProtoPacket {
    private long msgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    /**
     * The setter keeps the caller's array itself, so later edits to that array reach marshall and
     * toString.
     */
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;
    /**
     * Read through isU2S() and written through setU2S(); it goes on the wire as a boolean between
     * svid and channel.
     */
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
        // The URI is stamped first; the push sequence that follows defines the layout that
        // unmarshall must mirror field for field.
        setUri(0xca0030);
        pushInt64(msgId);
        pushByte(deviceType);
        pushInt64(fromUid);
        pushInt64(toUid);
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
        // The base class receives the buffer before the fields are popped, in exactly marshall's
        // order; a pop of the wrong width, such as popInt for the short toAppId, would misread
        // every later field.
        super.unmarshall(buf);
        msgId = popInt64();
        deviceType = popByte();
        fromUid = popInt64();
        toUid = popInt64();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        svid = popInt();
        isU2S = popBool();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubInsertOfflineReq{");
        sb.append("msgId=").append(msgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        // Bytes print as signed decimals, so 0x80 appears as -128, and a null array prints as
        // null.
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
