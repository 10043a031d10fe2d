/*
 * Represents the server's answer to a group message send as one wire packet. marshall tags it with
 * the group-send-result URI and writes the result code, client uuid, message id, client timestamp,
 * group sequence number, cluster id and device type. unmarshall reads those seven fields back in
 * the same order. That shared order is the whole wire layout, so the two methods must always
 * change together.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 群聊消息发送结果, 带群内序号和集群id
 */
public class PIMSendGroupMsgRes extends ProtoPacket {
    private int rescode;      // 结果码
    private String msgUuid;
    private long msgId;
    private long cts;
    private long seqId;       // 群内消息序号
    private int clusterId;    // 群消息集群id
    private byte deviceType;

    @Override
    public byte[] marshall() {
        // The URI is set on every marshall, so a packet filled only through setters still goes out
        // tagged as a group-send result.
        setUri(ProtoIMIds.URI_IM_SEND_GROUP_MSG_RES);
        // Push order is the wire layout. unmarshall pops these seven fields in this exact
        // sequence, so moving or adding a push without the matching pop shifts every later field.
        pushInt(rescode);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushInt64(seqId);
        pushInt(clusterId);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class takes the buffer before any field is popped. The pops below then consume
        // fields strictly in marshall's order, starting with rescode.
        super.unmarshall(buf);
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        seqId = popInt64();
        clusterId = popInt();
        deviceType = popByte();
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

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public int getClusterId() {
        return clusterId;
    }

    public void setClusterId(int clusterId) {
        this.clusterId = clusterId;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // msgUuid is wrapped in quotes so an empty uuid shows as '' in logs, and a null one
        // appears as 'null' through StringBuilder.append.
        final StringBuilder sb = new StringBuilder("PIMSendGroupMsgRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", seqId=").append(seqId);
        sb.append(", clusterId=").append(clusterId);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
