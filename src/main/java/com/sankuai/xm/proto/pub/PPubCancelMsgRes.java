/*
 * Holds the result of a pub cancel-message request: a message uuid, its id, cts, a result code and
 * the device type. marshall tags it with URI_PUB_CANCEL_MSG_RES and pushes the five fields.
 * unmarshall pops them in the same order after super.unmarshall, and toString prints all five.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

public class PPubCancelMsgRes extends ProtoPacket {
    private String msgUuid;
    private long msgId;
    private long cts;
    private int resCode;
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
    public byte[] marshall() {
        setUri(ProtoPubIds.URI_PUB_CANCEL_MSG_RES);

        // The uuid is variable-length and goes first. Readers must therefore pop it with
        // popString16 before the fixed-size fields, which is what unmarshall does.
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        // resCode is a 32-bit int sitting between the two 64-bit values and the trailing byte.
        pushInt(resCode);
        pushByte(deviceType);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        msgUuid = popString16();
        msgId = popInt64();
        cts = popInt64();
        resCode = popInt();
        deviceType = popByte();
    }

    /**
     * msgUuid is wrapped in single quotes. A null uuid prints as 'null', because
     * StringBuilder.append(String) writes null that way.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubCancelMsgRes{");
        sb.append("msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", resCode=").append(resCode);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
