/*
 * Tells clients that a public account has a new broadcast, without carrying its content. marshall
 * writes the account uid, target app id, message id, client timestamp and channel under the
 * broadcast-notify URI, and unmarshall reads the same five fields back in order. The message id is
 * the handle a client uses to fetch the broadcast itself.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 公众号广播通知: 有新的广播消息, 由客户端按 msgId 拉取
 */
public class PPubBroadcastNotify extends ProtoPacket {
    private long fromUid;   // 公众号uid
    private short toAppId;
    private long msgId;
    private long cts;
    private short channel;

    @Override
    public byte[] marshall() {
        // The URI is set on every marshall so the packet is always tagged as a broadcast notice.
        setUri(ProtoPubIds.URI_PUB_BC_NOTIFY);
        // These five pushes define the layout and must match unmarshall's pops one for one. Note
        // that toAppId, a short, sits between two 64-bit fields.
        pushInt64(fromUid);
        pushShort(toAppId);
        pushInt64(msgId);
        pushInt64(cts);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class takes the buffer before fromUid, the first field, is popped.
        super.unmarshall(buf);
        fromUid = popInt64();
        toAppId = popShort();
        msgId = popInt64();
        cts = popInt64();
        channel = popShort();
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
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

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubBroadcastNotify{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
