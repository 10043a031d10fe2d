/*
 * Result packet carrying a result code, the message uuid and id, a timestamp and the device type.
 * marshall tags it with URI_KF_SEND_KF_MSG_RES and pushes those five fields, and unmarshall pops
 * them in that same order. The payload matches PKFSendMsgRes field for field; only the uri
 * differs.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

public class PKFSendMsgKFRes extends ProtoPacket {
    /**
     * Pushed first, as an int, ahead of the message identifiers.
     */
    private int rescode;
    private String msgUuid;
    private long msgId;
    private long cts;
    private byte deviceType;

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

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_SEND_KF_MSG_RES);
        pushInt(rescode);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        // Pops follow marshall's push order exactly. Reading cts before msgId would not fail,
        // since both are int64, but would exchange their values.
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        deviceType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSendMsgU2KFRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
