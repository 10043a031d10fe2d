/*
 * Request to leave a chat room, carrying the user id, device type and chat room id. marshall takes
 * its URI from ProtoLoginIds and writes uid, deviceType and crId as 64-bit, short and 64-bit
 * values. unmarshall pops them in that order after the base class parses the buffer.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 离开聊天室包
 */
public class PLeaveChatRoom extends ProtoPacket {

    private long uid;
    private short deviceType;
    private long crId;

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public byte[] marshall() {
        // The same field layout as PEnterChatRoom, so this URI is the only thing that marks the
        // packet as a leave.
        setUri(ProtoLoginIds.URI_LOGIN_CR_LEAVE);

        pushInt64(uid);
        pushShort(deviceType);
        pushInt64(crId);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        uid = popInt64();
        deviceType = popShort();
        crId = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PLeaveChatRoom{");
        sb.append(", uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", crId=").append(crId);
        sb.append('}');
        return sb.toString();
    }
}
