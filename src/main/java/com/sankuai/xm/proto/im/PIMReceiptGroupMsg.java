/*
 * Describes a group-message receipt keyed by a message uuid and id, with sender, group and user
 * ids, a cts value, device type and channel. Setters fill the fields, marshall serializes them
 * behind the receipt URI, and unmarshall restores them from received bytes in the same order.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMReceiptGroupMsg extends ProtoPacket{

    /**
     * The only text field; it is written first, before the five int64 values.
     */
    private String msgUuid;
    private long fromUid;// 发送方id
    private long toGuid;
    private long toUid;
    private long msgId;
    private long cts;
    private byte deviceType;
    private short channel;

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

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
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
    public byte[] marshall() {
        setUri(ProtoIMIds.URI_IM_RECEIPT_GROUP_MSG);
        // Layout: string16, five int64 (fromUid, toGuid, toUid, msgId, cts), then byte and short;
        // toGuid and toUid are separate slots and both are always sent.
        pushString16(msgUuid);
        pushInt64(fromUid);
        pushInt64(toGuid);
        pushInt64(toUid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Pops mirror the push sequence one for one; adding a field means adding it at the same
        // position in both methods.
        super.unmarshall(buf);
        msgUuid = popString16();
        fromUid = popInt64();
        toGuid = popInt64();
        toUid = popInt64();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
        channel = popShort();
    }

    @Override
    public String toString() {
        // msgUuid is quoted in the output; a null value prints as null inside the quotes.
        final StringBuilder sb = new StringBuilder("PIMReceiptGroupMsg{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toGuid=").append(toGuid);
        sb.append(", toUid=").append(toUid);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
