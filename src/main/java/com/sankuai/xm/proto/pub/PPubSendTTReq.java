/*
 * Carries a TT message as a fixed-order binary body. It has the identity, routing and payload
 * fields of PPubSendMsgReq but no fromName, pushType, direction or retries. marshall() sets the TT
 * request uri, pushes the thirteen fields in declaration order and lets the base class add the
 * header. unmarshall() pops them back in the same order once the base class has skipped the
 * header.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * TT(透传)消息: 不入库不进会话
 */
public class PPubSendTTReq extends ProtoPacket {
    private byte deviceType;
    private String msgUuid;
    private long msgId;
    private long fromUid;
    private long toUid;
    private short fromAppId;
    private short toAppId;
    private int type;          // 消息类型
    private byte[] message;    // 消息内容
    private long cts;
    private long sts;
    private String extension;
    private short channel;

    @Override
    public byte[] marshall() {
        setUri(ProtoPubIds.URI_PUB_SEND_TT_REQ);
        // Pop order in unmarshall must match. With empty strings and an empty message the body is
        // 1 + 2 + 24 + 4 + 4 + 4 + 16 + 2 + 2 = 59 bytes, so the packet is 69.
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushInt64(toUid);
        pushShort(fromAppId);
        pushShort(toAppId);
        pushInt(type);
        // Length-prefixed; a null message is sent as length 0 and decodes as an empty array.
        pushBytes(message);
        // cts follows the message directly, where the other send requests put fromName, so their
        // bodies do not decode as this class.
        pushInt64(cts);
        pushInt64(sts);
        pushString16(extension);
        pushShort(channel);
        // The base class copies and then drops the pushed body, so each marshall() starts from an
        // empty body.
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Loads buf and steps over the 10-byte header before the field pops begin.
        super.unmarshall(buf);
        deviceType = popByte();
        msgUuid = popString16();
        msgId = popInt64();
        fromUid = popInt64();
        toUid = popInt64();
        fromAppId = popShort();
        toAppId = popShort();
        type = popInt();
        message = popBytes();
        cts = popInt64();
        sts = popInt64();
        extension = popString16();
        channel = popShort();
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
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

    public short getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(short fromAppId) {
        this.fromAppId = fromAppId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        // The array is kept as passed, not copied.
        this.message = message;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSendTTReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", fromAppId=").append(fromAppId);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        // Only the length of message is logged; null counts as 0.
        sb.append(", message.length=").append(message == null ? 0 : message.length);
        sb.append(", cts=").append(cts);
        sb.append(", sts=").append(sts);
        sb.append(", extension='").append(extension).append('\'');
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
