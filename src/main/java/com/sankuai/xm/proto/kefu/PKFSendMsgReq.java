/*
 * Holds a customer-service message from the user side and serves both as the send request and as
 * the message the server pushes down. marshall writes seventeen fields under the customer-service
 * send URI: sender and receiver uids, receiver app id, bid, type, opaque body, timestamp, push and
 * delivery settings, retries, extension, channel and session id. unmarshall pops the same
 * seventeen fields in the same order. Compared with the one-to-one message, it carries no sender
 * app id, server timestamp or receipt flag. It adds bid and sessionId instead.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 客服消息(用户一方): 发送请求, 也是服务端下发的消息; 字段同 PKFSendMsgKFReq
 */
public class PKFSendMsgReq extends ProtoPacket {
    private byte deviceType;      // 发送方端类型
    private String msgUuid;       // 消息ID
    private long msgId;
    private long senderUid;       // 发送方uid
    private long receiverUid;     // 接收方uid
    private short receiverAppId;  // 接收方应用ID
    private long bid;             // bid
    private int type;             // 消息类型
    private byte[] message;       // 消息内容
    private String fromName;      // 消息发出方的名字
    private long cts;             // 消息产生时间戳
    private int pushType;         // 推送类型
    private byte direction;       // 消息方向
    private byte retries;         // 重试次数
    private String extension;     // 扩展信息
    private short channel;        // 消息投递通道
    private long sessionId;       // 会话ID

    @Override
    public byte[] marshall() {
        // The URI is set on each call, so a packet filled from setters still goes out as a
        // customer-service send request.
        setUri(ProtoKfIds.URI_KF_SEND_MSG_REQ);
        // The order begins here and ends with sessionId. Every push must line up with a pop at the
        // same position in unmarshall, or later fields are read from the wrong bytes.
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(senderUid);
        pushInt64(receiverUid);
        pushShort(receiverAppId);
        // bid is a 64-bit field placed between receiverAppId and type. Removing or moving it
        // shifts type and everything after it.
        pushInt64(bid);
        pushInt(type);
        // The body travels as one opaque byte block. Its layout is chosen by type, not by this
        // class.
        pushBytes(message);
        pushString16(fromName);
        pushInt64(cts);
        pushInt(pushType);
        pushByte(direction);
        pushByte(retries);
        pushString16(extension);
        pushShort(channel);
        // sessionId is the last field on the wire. A new field belongs after it, with a matching
        // pop after popInt64.
        pushInt64(sessionId);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class takes the buffer first. The pops below read fields in marshall's order,
        // starting with deviceType.
        super.unmarshall(buf);
        deviceType = popByte();
        msgUuid = popString16();
        msgId = popInt64();
        senderUid = popInt64();
        receiverUid = popInt64();
        receiverAppId = popShort();
        bid = popInt64();
        type = popInt();
        // message is read at the slot pushBytes wrote to. Callers decode it according to the type
        // popped just before.
        message = popBytes();
        fromName = popString16();
        cts = popInt64();
        pushType = popInt();
        direction = popByte();
        retries = popByte();
        extension = popString16();
        channel = popShort();
        sessionId = popInt64();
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

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public long getReceiverUid() {
        return receiverUid;
    }

    public void setReceiverUid(long receiverUid) {
        this.receiverUid = receiverUid;
    }

    public short getReceiverAppId() {
        return receiverAppId;
    }

    public void setReceiverAppId(short receiverAppId) {
        this.receiverAppId = receiverAppId;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the packet's own body array, so edits to it change the next marshall.
     */
    public byte[] getMessage() {
        return message;
    }

    /**
     * Stores the caller's array reference as is. Later changes the caller makes to that array
     * reach the wire on the next marshall.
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

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getRetries() {
        return retries;
    }

    public void setRetries(byte retries) {
        this.retries = retries;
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

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFSendMsgReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", senderUid=").append(senderUid);
        sb.append(", receiverUid=").append(receiverUid);
        sb.append(", receiverAppId=").append(receiverAppId);
        sb.append(", bid=").append(bid);
        sb.append(", type=").append(type);
        // Logs only the body length, with null shown as 0. A 64-byte body prints
        // message.length=64.
        sb.append(", message.length=").append(message == null ? 0 : message.length);
        sb.append(", fromName='").append(fromName).append('\'');
        sb.append(", cts=").append(cts);
        sb.append(", pushType=").append(pushType);
        sb.append(", direction=").append(direction);
        sb.append(", retries=").append(retries);
        sb.append(", extension='").append(extension).append('\'');
        sb.append(", channel=").append(channel);
        sb.append(", sessionId=").append(sessionId);
        sb.append('}');
        return sb.toString();
    }
}
