/*
 * Request packet for sending a message. It holds the sender and receiver ids, the message type and
 * raw body, a timestamp, push and delivery settings and a session id. marshall tags it with
 * URI_KF_SEND_KF_MSG_REQ and pushes seventeen fields, and unmarshall pops the same seventeen in
 * the same order. The wire order is fixed by these two methods and differs from the field
 * declarations, so any change must touch both methods at the same position.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PKFSendMsgKFReq extends ProtoPacket {
    private byte deviceType;   // 发送方端类型
    private String msgUuid;    // 消息ID
    private long senderUid;    // 发送方uid
    private long receiverUid;  // 接收方uid
    /**
     * Has no comment of its own. On the wire it travels right after msgUuid, ahead of both uids.
     */
    private long msgId;
    private short receiverAppId;    // 接收方应用ID
    private int type;          // 消息类型
    private byte[] message;    // 消息内容
    private String fromName;   //消息发出方的名字
    private long cts;          // 消息产生时间戳
    private long bid;            //bid
    private int pushType;      // 推送类型
    private byte direction;    // 消息方向
    private String extension;  // 扩展信息
    private byte retries;      // 重试次数
    private short channel;     // 消息投递通道
    private long sessionId;     // 会话ID

    /**
     * Wire order is deviceType, msgUuid, msgId, senderUid, receiverUid, receiverAppId, bid, type,
     * message, fromName, cts, pushType, direction, retries, extension, channel, sessionId. Unlike
     * the declarations above, bid sits right after receiverAppId and retries comes before
     * extension.
     */
    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_SEND_KF_MSG_REQ);
        pushByte(deviceType);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(senderUid);
        pushInt64(receiverUid);
        pushShort(receiverAppId);
        pushInt64(bid);
        pushInt(type);
        pushBytes(message);
        pushString16(fromName);
        pushInt64(cts);
        pushInt(pushType);
        pushByte(direction);
        pushByte(retries);
        pushString16(extension);
        pushShort(channel);
        pushInt64(sessionId);
        return super.marshall();
    }

    /**
     * Must mirror marshall field for field. If one pop is moved or skipped, every later field is
     * read from the wrong place. Swapping msgId and senderUid would not fail, since both are
     * int64, but would silently exchange their values.
     */
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        this.deviceType = popByte();
        this.msgUuid = popString16();
        this.msgId = popInt64();
        this.senderUid = popInt64();
        this.receiverUid = popInt64();
        this.receiverAppId = popShort();
        this.bid = popInt64();
        this.type = popInt();
        this.message = popBytes();
        this.fromName = popString16();
        this.cts = popInt64();
        this.pushType = popInt();
        this.direction = popByte();
        this.retries = popByte();
        this.extension = popString16();
        this.channel = popShort();
        // sessionId is last on the wire, so a field appended to the end of marshall must be popped
        // after this line.
        this.sessionId = popInt64();
    }

    /**
     * Printed order differs from wire order, with cts before fromName. The body bytes are listed
     * as numbers, so a message of {104, 105} shows as message=[104, 105] and a null body as
     * message=null.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFSendMsgKFReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", senderUid=").append(senderUid);
        sb.append(", receiverUid=").append(receiverUid);
        sb.append(", receiverAppId=").append(receiverAppId);
        sb.append(", bid=").append(bid);
        sb.append(", type=").append(type);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", fromName='").append(fromName).append('\'');
        sb.append(", pushType=").append(pushType);
        sb.append(", direction=").append(direction);
        sb.append(", extension=").append(extension);
        sb.append(", retries=").append(retries);
        sb.append(", channel=").append(channel);
        sb.append(", sessionId=").append(sessionId);
        sb.append('}');
        return sb.toString();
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored array itself, and the setter likewise keeps the caller's array, so both
     * sides share one buffer.
     */
    public byte[] getMessage() {
        return message;
    }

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

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public short getReceiverAppId() {
        return receiverAppId;
    }

    public void setReceiverAppId(short receiverAppId) {
        this.receiverAppId = receiverAppId;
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setRetries(byte retries) {
        this.retries = retries;
    }

    public byte getRetries() {
        return retries;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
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
}
