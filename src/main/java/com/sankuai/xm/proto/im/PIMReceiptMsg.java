/*
 * Carries a read receipt for a one-to-one message. marshall stamps URI_IM_RECEIPT_MSG and pushes
 * msgUuid, fromUid, toUid, msgId, cts, deviceType and channel, and unmarshall pops them in the
 * same order after ProtoPacket reads the buffer. PIMReceiptMsgRes uses exactly this field layout
 * under its own URI.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 单聊消息已读回执, 由读到消息的一方发出
 */
public class PIMReceiptMsg extends ProtoPacket {
    private String msgUuid;
    private long fromUid;     // 发送方id
    private long toUid;
    private long msgId;
    private long cts;
    private byte deviceType;
    private short channel;

    @Override
    public byte[] marshall() {
        // The URI is the only wire difference from PIMReceiptMsgRes, so it must stay distinct from
        // that class's id.
        setUri(ProtoIMIds.URI_IM_RECEIPT_MSG);
        // Both msgUuid and msgId travel, so the receipt names its message by uuid and by id.
        pushString16(msgUuid);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Reads mirror marshall, so the pop order here must change whenever the push order does.
        msgUuid = popString16();
        fromUid = popInt64();
        toUid = popInt64();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
        channel = popShort();
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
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

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMReceiptMsg{");
        // Fields print in wire order, with msgUuid quoted.
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
