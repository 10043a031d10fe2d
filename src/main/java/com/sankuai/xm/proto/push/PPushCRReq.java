/*
 * Carries a push request for a list of uids, with an optional target connection id, and turns it
 * into a byte packet and back. marshall stamps the URI_PUSH_CR_REQ command, pushes the nine fields
 * in a fixed order and returns what the base class builds. unmarshall hands the buffer to the base
 * class first, then pops the same fields in the same order, so the two methods must always change
 * together. Unlike the point-to-point and batch requests, it has no push JSON parameters and no
 * channel.
 */
package com.sankuai.xm.proto.push;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * 长连接直接推送请求
 */
public class PPushCRReq extends ProtoPacket {
    private long fromUid;           // 发送端uid
    private long[] toUids;          // 接收端uid列表
    private byte[] message;         // [必填] 发送内容
    private long cts;               // [可选] 消息创建时间
    private short toAppId;           // [必填] 接收者AppId
    private long msgId;             // [必填] 消息Id
    /**
     * Starts at -1 rather than 0, so a request whose device types are never set still marshals -1.
     */
    private byte toDeviceTypes = -1; // [选填] 接收者DeviceType
    private long toCrId;            // [可选] 目标连接ID
    private short priority;         // [可选] 0:默认;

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
     * Keeps the caller's array itself, so edits to that array made before marshall show up in the
     * packet.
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

    public long getToCrId() {
        return toCrId;
    }

    public void setToCrId(long toCrId) {
        this.toCrId = toCrId;
    }

    public short getPriority() {
        return priority;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    @Override
    public byte[] marshall() {
        // The command is set when marshall runs, not at construction, so every marshalled packet
        // of this class carries URI_PUSH_CR_REQ.
        setUri(PushUris.URI_PUSH_CR_REQ);

        pushInt64(fromUid);
        pushInt64Array(toUids);
        pushBytes(message);
        pushInt64(cts);
        pushShort(toAppId);
        pushInt64(msgId);
        pushByte(toDeviceTypes);
        pushInt64(toCrId);
        pushShort(priority);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        // Each pop matches a push above, one for one; swapping any two lines on either side shifts
        // every later read.
        fromUid = popInt64();
        toUids = popInt64Array();
        message = popBytes();
        cts = popInt64();
        toAppId = popShort();
        msgId = popInt64();
        toDeviceTypes = popByte();
        toCrId = popInt64();
        priority = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPushCRReq{");
        sb.append("fromUid=").append(fromUid);
        // Arrays.toString prints a null array as "null" and, for example, uids {7, 9} as "[7, 9]";
        // message bytes print the same way, one signed number per byte.
        sb.append(", toUids=").append(Arrays.toString(toUids));
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append(", toCrId=").append(toCrId);
        sb.append(", priority=").append(priority);
        sb.append('}');
        return sb.toString();
    }
}
