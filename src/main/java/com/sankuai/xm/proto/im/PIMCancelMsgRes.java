/*
 * Reports the result of a one-to-one message withdrawal. marshall stamps URI_IM_CANCEL_MSG_RES and
 * pushes msgUuid, msgId, cts, resCode and deviceType, and unmarshall pops them back in that order
 * after ProtoPacket reads the buffer.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 单聊消息撤回结果
 */
public class PIMCancelMsgRes extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long cts;
    private int resCode;      // 结果码
    private byte deviceType;

    @Override
    public byte[] marshall() {
        // The URI is the only thing that separates this packet from PIMCancelGroupMsgRes, whose
        // five fields are laid out the same way.
        setUri(ProtoIMIds.URI_IM_CANCEL_MSG_RES);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushInt(resCode);
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Reads mirror marshall one-to-one. msgUuid and msgId tie resCode back to the withdrawn
        // message.
        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        resCode = popInt();
        deviceType = popByte();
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

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // resCode is printed as its raw int, and this class gives no meaning to its values.
        final StringBuilder sb = new StringBuilder("PIMCancelMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", resCode=").append(resCode);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
