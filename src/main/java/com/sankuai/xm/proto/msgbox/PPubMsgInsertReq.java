/*
 * Holds a single-message insert request that names a sender and a receiver and carries an isU2S
 * flag. It converts to and from bytes with ProtoPacket's push and pop helpers. marshall stamps URI
 * 0xca0013 and pushes ten fields, which unmarshall pops back in the same order.
 * PPubInsertOfflineReq uses this same field order under a different URI. PPubKFMsgInsertReq adds a
 * peerUid after toUid.
 */
package com.sankuai.xm.proto.msgbox;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubMsgInsertReq extends ProtoPacket {
    private long msgId;
    private byte deviceType;
    private long fromUid;
    private long toUid;
    /**
     * The stored array is the caller's own, so changing it between setMessage and marshall changes
     * the bytes sent.
     */
    private byte[] message;
    private long cts;
    private short toAppId;
    private int svid;
    private boolean isU2S;
    /**
     * A Java short, pushed last; a value above 32767 has to be cast by the caller and wraps, so
     * 40000 becomes -25536.
     */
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
        // The URI is set before the pushes, and the push order below is the wire contract that
        // unmarshall must read back exactly.
        setUri(0xca0013);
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
        // The base class takes the buffer first, then the fields are popped in marshall's
        // sequence; popping isU2S before svid would misread both svid and channel.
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
        final StringBuilder sb = new StringBuilder("PPubMsgInsertReq{");
        sb.append("msgId=").append(msgId);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        // Bytes print as signed decimals, so 0xFF shows as -1, and a null message prints as null.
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
