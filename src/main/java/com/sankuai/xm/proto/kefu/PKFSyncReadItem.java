/*
 * Read state for one conversation: a chat id, the peer's uid and app id, a timestamp and a
 * channel. marshall tags it with URI_KF_SYNC_READ_ITEM and pushes those five fields, and
 * unmarshall pops them back in the same order. PKFSyncRead and PKFSyncReadKF decode their entries
 * with this class inside their toString.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Desc: 单个会话已读消息
 */

public class PKFSyncReadItem extends ProtoPacket {
    private long chatId;
    private long peerUid;
    private long sts;
    private short peerAppId;
    private short channel;

    /**
     * Wire order is chatId, peerUid, peerAppId, sts, channel. Unlike the declarations, peerAppId
     * comes before sts, and any reader of these bytes must follow this order.
     */
    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_SYNC_READ_ITEM);
        pushInt64(chatId);
        pushInt64(peerUid);
        pushShort(peerAppId);
        pushInt64(sts);
        pushShort(channel);
        return super.marshall();
    }

    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        chatId = popInt64();
        peerUid = popInt64();
        // The short peerAppId sits between two int64 fields, so reading sts first would shift
        // every value after it.
        peerAppId = popShort();
        sts = popInt64();
        channel = popShort();
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFSyncReadItem{");
        sb.append("chatId=").append(chatId);
        sb.append(", sts=").append(sts);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", peerAppId=").append(peerAppId);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }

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

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }
}
