/*
 * Response to a call invite: a long uid, the sid, a byte action and a byte device type, written
 * under URI_CALL_INVITE_RESPONSE in that order and read back the same way. CallConsts defines
 * CALL_ACTION_ACCEPT, BUSY and REJECT as 1 to 3, and all of them fit in the action byte.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallInivteResponse extends ProtoPacket {

    /**
     * Type:		long
     */
    private long    uid;
    /**
     * Type:		String
     */
    private String  sid;
    /**
     * Type:		byte
     */
    private byte    action;
    /**
     * SDK的设备类型
     */
    private byte    deviceType;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_INVITE_RESPONSE);
        pushInt64(getUid());
        pushString16(getSid());
        // action and deviceType are adjacent bytes at the end of the body, so swapping their push
        // order without changing unmarshall would swap the two values on the reading side.
        pushByte(getAction());
        pushByte(getDeviceType());

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Pops mirror marshall exactly: uid, then sid, then action, then deviceType.
        setUid(popInt64());
        setSid(popString16());
        setAction(popByte());
        setDeviceType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallInivteResponse{");
        // uid is read from the field directly and the other fields through getters; the result is
        // the same either way.
        sb.append("uid=").append(uid);
        sb.append(", sid=").append(getSid());
        sb.append(", action=").append(getAction());
        sb.append(", deviceType=").append(getDeviceType());
        sb.append('}');
        return sb.toString();
    }


    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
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

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }
}
