/*
 * Holds one synced data item of six primitive fields and converts it to and from the ProtoPacket
 * wire form. marshall tags the packet with URI_IM_SYNC_READ_ITEM, pushes the fields in a fixed
 * order, then hands off to the base marshall; unmarshall runs the base unmarshall on the buffer,
 * then pops the fields back in that same order. Set the fields before marshall, because any field
 * left unset goes out as zero.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMSyncReadItem extends ProtoPacket {
    private long chatId;
    private long stamp;
    private byte type;
    private short peerAppId;
    private long sts;
    private short channel;

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public byte[] marshall() {
        // The URI is set before the pushes, giving the packet code 26279936 + 23 = 26279959.
        setUri(ProtoIMIds.URI_IM_SYNC_READ_ITEM);
        // Push order is the wire layout: int64, int64, byte, short, int64, short. unmarshall must
        // pop in exactly this order, or every later field is misread.
        pushInt64(chatId);
        pushInt64(stamp);
        pushByte(type);
        pushShort(peerAppId);
        pushInt64(sts);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Base parsing runs before the pops, mirroring marshall, which pushes the fields before it
        // calls super.marshall.
        super.unmarshall(buf);
        chatId = popInt64();
        stamp = popInt64();
        type = popByte();
        peerAppId = popShort();
        sts = popInt64();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", stamp=").append(stamp);
        sb.append(", type=").append(type);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append(", sts=").append(sts);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
