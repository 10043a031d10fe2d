/*
 * Asks to hang up an IVR call, sent under URI_CALL_IVR_HANGUP. It names the user and device, then
 * identifies the call by number, unique call id and session id, plus the app key. marshall writes
 * the uid, device type and the four strings in that order, and unmarshall reads them back in the
 * same order. A field added on one side must be added at the same position on the other.
 */
package com.sankuai.xm.proto.call.ivr;

import com.sankuai.xm.proto.call.CallUris;
import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 挂断协议
 */
public class PCallIvrHangUp extends ProtoPacket {
    // 用户ID
    private long uid;
    // 设备类型
    private byte deviceType;
    /** 编号 **/
    private String callNumber;
    // 通话唯一标识
    private String callUUID;
    // 通话sid
    private String sid;
    /**
     * App key, the last string on the wire, as in the call and DTMF packets.
     */
    private String agoraAppKey;

    @Override
    public byte[] marshall() {
        // The URI is set first so super.marshall stamps the body as a hang-up.
        setUri(CallUris.URI_CALL_IVR_HANGUP);
        pushInt64(uid);
        pushByte(deviceType);
        pushString16(callNumber);
        pushString16(callUUID);
        pushString16(sid);
        pushString16(agoraAppKey);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The numeric fields are popped before the four strings, mirroring marshall.
        uid = popInt64();
        deviceType = popByte();
        callNumber = popString16();
        callUUID = popString16();
        sid = popString16();
        agoraAppKey = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallIvrHangUp{");
        sb.append("uid=").append(uid);
        sb.append("deviceType=").append(deviceType);
        sb.append(", callNumber=").append(callNumber);
        sb.append(", callUUID=").append(callUUID);
        sb.append(", sid=").append(sid);
        sb.append(", agoraAppKey=").append(agoraAppKey);
        sb.append('}');
        return sb.toString();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallUUID() {
        return callUUID;
    }

    public void setCallUUID(String callUUID) {
        this.callUUID = callUUID;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getAgoraAppKey() {
        return agoraAppKey;
    }

    public void setAgoraAppKey(String agoraAppKey) {
        this.agoraAppKey = agoraAppKey;
    }
}
