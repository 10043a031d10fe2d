/*
 * General send result with the same five fields and wire order as PKFSendMsgKFRes, tagged with
 * URI_KF_SEND_MSG_RES instead. marshall pushes rescode, msgUuid, msgId, cts and deviceType in that
 * order. unmarshall lets the base class parse the bytes, then pops them back in that order.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Desc: 通用的发送消息结果
 */
public class PKFSendMsgRes extends ProtoPacket {
    private int rescode;
    private String msgUuid;
    private long msgId;
    private long cts;
    private byte deviceType;

    public byte[] marshall() {
        // Only this uri tells the packet apart from a PKFSendMsgKFRes, whose pushed fields and
        // order are identical.
        setUri(ProtoKfIds.URI_KF_SEND_MSG_RES);
        pushInt(rescode);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        return super.marshall();
    }

    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        // Each pop must match the push at the same position in marshall. msgUuid is a string16
        // sitting between two numeric fields, so reading it out of place would misalign everything
        // after it.
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFSendMsgRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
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
}
