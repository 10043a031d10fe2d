/*
 * Acknowledgement packet carrying a device type, a uid and a list of message ids. marshall tags
 * the packet with URI_KF_ACK_MSGS and pushes the three fields. unmarshall lets the base class
 * parse the bytes, then pops the fields back in the same order.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

/**
 * Desc: 客服确认消息包
 */
public class PKFAckMsgs extends ProtoPacket {

    private byte deviceType;
    private long uid;
    /**
     * Sent as one int64 array. The getter and setter hand out and keep this same array reference,
     * so edits by the caller show up in the packet. toString prints it through Arrays.toString, so
     * {7, 9} shows as msgIds=[7, 9] and null shows as msgIds=null.
     */
    private long[] msgIds;

    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_ACK_MSGS);
        pushByte(deviceType);
        pushInt64(uid);
        pushInt64Array(msgIds);
        return super.marshall();
    }

    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        deviceType = popByte();
        uid = popInt64();
        msgIds = popInt64Array();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFAckMsgs{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", uid=").append(uid);
        sb.append(", msgIds=").append(Arrays.toString(msgIds));
        sb.append('}');
        return sb.toString();
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long[] getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(long[] msgIds) {
        this.msgIds = msgIds;
    }
}
