/*
 * Reports the result of a public-account message send as a result code, msgUuid, msgId, cts and
 * deviceType. marshall() pushes them under the response uri in declaration order, and unmarshall()
 * pops them in that order after the base class skips the header.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 公众号消息发送结果
 */
public class PPubSendMsgRes extends ProtoPacket {
    private int rescode;      // 结果码
    private String msgUuid;
    private long msgId;
    private long cts;
    private byte deviceType;

    @Override
    public byte[] marshall() {
        setUri(ProtoPubIds.URI_PUB_SEND_MSG_RES);
        // A body of 4 + (2 + n) + 8 + 8 + 1 bytes, where n is the UTF-8 length of msgUuid; for an
        // empty msgUuid the packet is 33 bytes.
        pushInt(rescode);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Loads buf and skips the header; the pops after it must mirror marshall()'s pushes one
        // for one.
        super.unmarshall(buf);
        rescode = popInt();
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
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

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubSendMsgRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
