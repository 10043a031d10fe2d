/*
 * Represents a public-account message recall, used both as the recall request and as the notice
 * the server pushes out. marshall writes the recalled message's uuid and id, three uids, two app
 * ids, the recalled type, sender name, client and server timestamps, device type and channel under
 * the cancel URI. unmarshall pops the same thirteen fields in the same order. No message body is
 * carried. The recalled message is identified only by msgUuid and msgId, with type describing what
 * it was.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 公众号消息撤回: 撤回请求, 也是服务端下发的撤回通知
 */
public class PPubCancelMsg extends ProtoPacket {
    private String msgUuid;   // 被撤回消息的uuid
    private long msgId;       // 被撤回消息的id
    private long fromUid;     // 撤回者uid
    private long toUid;
    private long peerUid;     // 客服uid
    private short fromAppId;
    private short toAppId;
    private int type;         // 被撤回消息的类型
    private String fromName;
    private long cts;
    private long sts;
    private byte deviceType;
    private short channel;

    @Override
    public byte[] marshall() {
        // The URI is set each marshall, so a reused object always goes out as a recall.
        setUri(ProtoPubIds.URI_PUB_CANCEL_MSG);
        // Push order is the wire layout. unmarshall pops these thirteen fields in this exact
        // sequence, beginning with the recalled message's uuid.
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(fromUid);
        pushInt64(toUid);
        // Three 64-bit uids sit back to back here: recaller, receiver, then the customer-service
        // peer. Swapping any two of them silently swaps their values on the other side.
        pushInt64(peerUid);
        pushShort(fromAppId);
        pushShort(toAppId);
        pushInt(type);
        pushString16(fromName);
        pushInt64(cts);
        pushInt64(sts);
        // deviceType comes after both timestamps here, unlike the one-to-one message where it is
        // first. The pop in unmarshall sits at the same late position.
        pushByte(deviceType);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class takes the buffer before msgUuid, the first field, is popped.
        super.unmarshall(buf);
        msgUuid = popString16();
        msgId = popInt64();
        fromUid = popInt64();
        toUid = popInt64();
        peerUid = popInt64();
        fromAppId = popShort();
        toAppId = popShort();
        type = popInt();
        fromName = popString16();
        cts = popInt64();
        sts = popInt64();
        deviceType = popByte();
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
        final StringBuilder sb = new StringBuilder("PPubCancelMsg{");
        // msgUuid is quoted so an empty uuid shows as '' and a null one as 'null' in logs.
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", fromAppId=").append(fromAppId);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        sb.append(", fromName='").append(fromName).append('\'');
        sb.append(", cts=").append(cts);
        sb.append(", sts=").append(sts);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
