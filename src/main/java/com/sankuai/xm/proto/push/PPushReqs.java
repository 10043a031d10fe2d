/*
 * Holds a batch push request that sends one message to a list of uids, optionally pinned to a
 * single connection by toGuid, and converts it to and from a byte packet. marshall sets
 * URI_PUSH_BATCH_REQ, pushes the eleven fields in a fixed order and returns what the base class
 * builds. unmarshall lets the base class take the buffer first, then pops the fields in the same
 * order. Its layout is the point-to-point one with the uid turned into an array and toGuid placed
 * between the device types and the priority.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 批量推送请求
 */
public class PPushReqs extends ProtoPacket {
    private long fromUid;            // 发送端uid
    private long[] toUids;           // 接收端uid列表
    private byte[] message;          // [必填] 发送内容
    private long cts;                // [可选] 消息创建时间
    private String pushJsonParams;   // [可选] Push JSON 参数
    private short toAppId;           // [必填] 接收者AppId
    private long msgId;              // [必填] 消息Id
    /**
     * Defaults to -1 instead of 0, so a batch that never sets device types still marshals -1.
     */
    private byte toDeviceTypes = -1; // [选填] 接收者DeviceType
    private long toGuid;             // 指定某个连接
    private short priority;          // [可选] 0:默认
    private short channel;           // [可选] 推送通道

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long[] getToUids() {
        return toUids;
    }

    /**
     * Keeps the caller's array rather than a copy; editing it after this call but before marshall
     * changes the uids that are sent.
     */
    public void setToUids(long[] toUids) {
        this.toUids = toUids;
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

    public long getToGuid() {
        return toGuid;
    }

    public void setToGuid(long toGuid) {
        this.toGuid = toGuid;
    }

    public short getPriority() {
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
        // Set inside marshall, so every marshalled packet carries the batch command no matter what
        // uri it had before.
        setUri(PushUris.URI_PUSH_BATCH_REQ);

        pushInt64(fromUid);
        pushInt64Array(toUids);
        pushBytes(message);
        pushInt64(cts);
        pushString16(pushJsonParams);
        pushShort(toAppId);
        pushInt64(msgId);
        pushByte(toDeviceTypes);
        // toGuid sits between toDeviceTypes and priority here and at the same place in unmarshall;
        // moving it in only one method makes priority and channel read from toGuid's bytes.
        pushInt64(toGuid);
        pushShort(priority);
        pushShort(channel);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // Reads mirror the writes above one for one; the base class has already taken buf before
        // the first pop.
        fromUid = popInt64();
        toUids = popInt64Array();
        message = popBytes();
        cts = popInt64();
        pushJsonParams = popString16();
        toAppId = popShort();
        msgId = popInt64();
        toDeviceTypes = popByte();
        toGuid = popInt64();
        priority = popShort();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushReqs{");
        sb.append("fromUid=").append(fromUid);
        // Arrays.toString prints uids {4, 5, 6} as "[4, 5, 6]" and a null array as "null".
        sb.append(", toUids=").append(Arrays.toString(toUids));
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        // Quoted, so an unset pushJsonParams prints as 'null' and an empty one as ''.
        sb.append(", pushJsonParams='").append(pushJsonParams).append('\'');
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append(", toGuid=").append(toGuid);
        sb.append(", priority=").append(priority);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
