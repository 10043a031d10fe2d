/*
 * Sends a DTMF key into an IVR call, under URI_CALL_IVR_DTMF. marshall writes the uid and device
 * type, then the session id, call id, app key and key, each as string16. unmarshall pops them in
 * that same order after the base class handles the buffer. The key is carried as a string, so this
 * class does not limit it to one character.
 */
package com.sankuai.xm.proto.call.ivr;

import com.sankuai.xm.proto.call.CallUris;
import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 发送DTMF
 */
public class PCallIvrDTMF extends ProtoPacket {
    private long uid;
    private byte deviceType;
    private String sid;
    private String callUUID;
    private String agoraAppKey;
    /**
     * The key to send, written as the last field on the wire.
     */
    private String key;

    @Override
    public byte[] marshall() {
        // The URI is set before the body so the base class frames it as a DTMF packet.
        setUri(CallUris.URI_CALL_IVR_DTMF);
        pushInt64(uid);
        pushByte(deviceType);
        pushString16(sid);
        pushString16(callUUID);
        pushString16(agoraAppKey);
        pushString16(key);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The numeric fields come first, then the four strings in marshall's order; changing one
        // side alone shifts every later field.
        uid = popInt64();
        deviceType = popByte();
        sid = popString16();
        callUUID = popString16();
        agoraAppKey = popString16();
        key = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallIvrCallState{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", sid=").append(sid);
        sb.append(", callUUID=").append(callUUID);
        sb.append(", agoraAppKey=").append(agoraAppKey);
        sb.append(", key=").append(key);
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

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCallUUID() {
        return callUUID;
    }

    public void setCallUUID(String callUUID) {
        this.callUUID = callUUID;
    }

    public String getAgoraAppKey() {
        return agoraAppKey;
    }

    public void setAgoraAppKey(String agoraAppKey) {
        this.agoraAppKey = agoraAppKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
