/*
 * Session-creation packet that carries a long uid, a string callUuid and a byte device type.
 * marshall writes them in that order under URI_CALL_CREATE, and unmarshall reads them back in the
 * same order. PCallCreateAck also carries a callUuid field, next to its result code.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 创建session
 */

public class PCallCreate extends ProtoPacket {

    /**
     * uid
     */
    private long    uid;
    /**
     * Type:        string
     */
    private String  callUuid;
    /**
     * SDK的设备类型
     */
    private byte    deviceType;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_CREATE);
        pushInt64(getUid());
        pushString16(getCallUuid());
        // deviceType is written as a single byte, so it can only hold values from -128 to 127.
        pushByte(getDeviceType());

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Fields come off in the order marshall writes them: uid, then callUuid, then deviceType;
        // any change to one list must be repeated in the other.
        setUid(popInt64());
        setCallUuid(popString16());
        setDeviceType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallCreate{");
        sb.append("uid=").append(uid);
        sb.append(", callUuid=").append(getCallUuid());
        sb.append(", deviceType=").append(getDeviceType());
        sb.append('}');
        return sb.toString();
    }


    public String getCallUuid() {
        return callUuid;
    }

    public void setCallUuid(String callUuid) {
        this.callUuid = callUuid;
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
}
