/*
 * Requests an IVR call for a user, sent under URI_CALL_IVR_CALL. marshall writes the uid and
 * device type, then the call number, session id and app key as string16 values, and finally the
 * extension map. unmarshall reads them back in that same order after the base class handles the
 * buffer. The strings and the map go to the base push methods unchanged, so how null is handled is
 * decided there.
 */
package com.sankuai.xm.proto.call.ivr;

import com.sankuai.xm.proto.call.CallUris;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Map;

public class PCallIvrCall extends ProtoPacket {

    private long uid;
    private byte deviceType;
    /**
     * Number to dial, written right after the device type.
     */
    private String callNumber;
    // 通话ID
    private String sid;
    // 应用Id
    private String agoraAppKey;
    // 传递的拓展字段
    private Map<String, String> associatedData;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallIvrCall{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", callNumber=").append(callNumber);
        sb.append(", sid=").append(sid);
        sb.append(", agoraAppKey=").append(agoraAppKey);
        sb.append(", associatedData=").append(associatedData);
        return sb.toString();
    }

    @Override
    public byte[] marshall() {
        // The URI is set first so super.marshall frames the payload with the IVR call id.
        setUri(CallUris.URI_CALL_IVR_CALL);
        pushInt64(uid);
        pushByte(deviceType);
        pushString16(callNumber);
        pushString16(sid);
        pushString16(agoraAppKey);
        pushMap(associatedData);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        deviceType = popByte();
        callNumber = popString16();
        sid = popString16();
        agoraAppKey = popString16();
        // Reads the extension map last, mirroring pushMap in marshall; the two String arguments
        // match the map's key and value types.
        associatedData = popMap(new String(), new String());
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

    public Map<String, String> getAssociatedData() {
        return associatedData;
    }

    public void setAssociatedData(Map<String, String> associatedData) {
        this.associatedData = associatedData;
    }
}
