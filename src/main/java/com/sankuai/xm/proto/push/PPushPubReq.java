/*
 * Holds a push request for a single receiver under the Pub command, with optional JSON push
 * parameters, priority and channel, and converts it to and from a byte packet. marshall sets
 * URI_PUSH_PUB_REQ, pushes the ten fields in a fixed order and returns the base class result.
 * unmarshall lets the base class take the buffer first, then pops the fields in that same order.
 * The field layout is the same as the point-to-point request; only the command differs.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 推送Pub消息请求
 */
public class PPushPubReq extends ProtoPacket {
    private long fromUid;            // 发送端uid
    private long toUid;              // 接收端uid
    private byte[] message;          // [必填] 发送内容
    private long cts;                // [可选] 消息创建时间
    private String pushJsonParams;   // [可选] Push JSON 参数
    private short toAppId;           // [必填] 接收者AppId
    private long msgId;              // [必填] 消息Id
    /**
     * Defaults to -1, so a request whose device types are never set still marshals -1 instead of
     * 0.
     */
    private byte toDeviceTypes = -1; // [选填] 接收者DeviceType
    private short priority;          // [可选] 0:默认
    private short channel;           // [可选] 推送通道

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

    public String getPushJsonParams() {
        return pushJsonParams;
    }

    public void setPushJsonParams(String pushJsonParams) {
        this.pushJsonParams = pushJsonParams;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public byte getToDeviceTypes() {
        return toDeviceTypes;
    }

    public void setToDeviceTypes(byte toDeviceTypes) {
        this.toDeviceTypes = toDeviceTypes;
    }

    /**
     * The short field is widened to int here while setPriority takes a short, so a value read from
     * this getter must be cast back before it can be set again.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] marshall() {
        // Set on every marshall call, so the packet always leaves with the Pub command, whatever
        // uri it held before.
        setUri(PushUris.URI_PUSH_PUB_REQ);

        pushInt64(fromUid);
        pushInt64(toUid);
        pushBytes(message);
        pushInt64(cts);
        // Written with pushString16 and read back with popString16; the two calls must stay
        // paired, or every later field is read from the wrong place.
        pushString16(pushJsonParams);
        pushShort(toAppId);
        pushInt64(msgId);
        pushByte(toDeviceTypes);
        pushShort(priority);
        pushShort(channel);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // The pops mirror marshall exactly: the uid, uid, bytes, time, string, app id, msg id,
        // device byte, priority, channel order must match.
        fromUid = popInt64();
        toUid = popInt64();
        message = popBytes();
        cts = popInt64();
        pushJsonParams = popString16();
        toAppId = popShort();
        msgId = popInt64();
        toDeviceTypes = popByte();
        priority = popShort();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushPubReq{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        // The value sits inside quotes, so an unset pushJsonParams prints as 'null' and an empty
        // one as ''.
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append(", priority=").append(priority);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
