/*
 * Encodes a pub mark-read record made of uid, deviceType, chatId, peerUid, opt and channel.
 * marshall tags it with URI_PUB_MARK_READ and pushes the fields. unmarshall pops them after
 * super.unmarshall, and toString prints all six. PPubMarkReads decodes each of its byte arrays
 * with this class, so both must agree on this layout.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

public class PPubMarkRead extends ProtoPacket {
    private long uid;
    private byte deviceType;
    private long chatId;
    private long peerUid;
    private byte opt;
    private short channel;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public byte getOpt() {
        return opt;
    }

    public void setOpt(byte opt) {
        this.opt = opt;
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

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoPubIds.URI_PUB_MARK_READ);
        // Wire order is uid (64-bit), deviceType (byte), chatId and peerUid (64-bit each), opt
        // (byte) and channel (short). This is not the getter order above. A change here must be
        // made in unmarshall too, and it also changes how PPubMarkReads items are printed.
        pushInt64(uid);
        pushByte(deviceType);
        pushInt64(chatId);
        pushInt64(peerUid);
        pushByte(opt);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        deviceType = popByte();
        chatId = popInt64();
        peerUid = popInt64();
        opt = popByte();
        // channel is the last field, so a buffer holding only the fields written by marshall is
        // fully consumed here.
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubMarkRead{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", chatId=").append(chatId);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", opt=").append(opt);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
