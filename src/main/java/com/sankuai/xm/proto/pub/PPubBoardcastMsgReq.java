/*
 * Represents a broadcast message from a public account as a wire packet under the broadcast URI.
 * marshall writes the message uuid and id, the account uid, sender and target app ids, type,
 * opaque body, sender name, client and server timestamps, extension and channel. unmarshall pops
 * the same twelve fields in the same order. There is no receiver uid field, so one packet is not
 * tied to a single recipient. There is also no device type, retry count or push type.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 公众号广播消息
 */
public class PPubBoardcastMsgReq extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long fromUid;      // 公众号uid
    private short fromAppId;
    private short toAppId;
    private int type;          // 消息类型
    private byte[] message;    // 消息体(各类型的消息体协议)
    private String fromName;
    private long cts;
    private long sts;
    private String extension;
    private short channel;

    @Override
    public byte[] marshall() {
        // The URI is set every marshall, so the packet is always tagged as a broadcast request.
        setUri(ProtoPubIds.URI_PUB_BC_MSG_REQ);
        // Unlike the chat messages, the layout starts with msgUuid instead of a device type.
        // unmarshall's first pop must stay popString16 to match.
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushShort(fromAppId);
        pushShort(toAppId);
        pushInt(type);
        // The body is written as raw bytes between type and fromName. Its layout is defined by
        // type and is not parsed here.
        pushBytes(message);
        pushString16(fromName);
        pushInt64(cts);
        pushInt64(sts);
        pushString16(extension);
        // channel is the final field, so any new field goes after it in both methods.
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class receives the buffer before msgUuid, the first field, is popped.
        super.unmarshall(buf);
        msgUuid = popString16();
        msgId = popInt64();
        fromUid = popInt64();
        fromAppId = popShort();
        toAppId = popShort();
        type = popInt();
        // message is read at the same position pushBytes used. Decoding it depends on the type
        // popped just before.
        message = popBytes();
        fromName = popString16();
        cts = popInt64();
        sts = popInt64();
        extension = popString16();
        channel = popShort();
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

    /**
     * Hands out the internal array, not a copy, so callers that modify it alter the next marshall.
     */
    public byte[] getMessage() {
        return message;
    }

    /**
     * Keeps the caller's array itself. The caller's later edits to it are sent on the next
     * marshall.
     */
    public void setMessage(byte[] message) {
        this.message = message;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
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
        final StringBuilder sb = new StringBuilder("PPubBoardcastMsgReq{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", fromAppId=").append(fromAppId);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        // Only the body length is logged, and null counts as 0. A 200-byte body prints
        // message.length=200.
        sb.append(", message.length=").append(message == null ? 0 : message.length);
        sb.append(", fromName='").append(fromName).append('\'');
        sb.append(", cts=").append(cts);
        sb.append(", sts=").append(sts);
        sb.append(", extension='").append(extension).append('\'');
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
