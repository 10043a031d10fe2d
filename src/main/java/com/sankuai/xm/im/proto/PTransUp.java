/*
 * Wraps an already marshalled inner packet for sending upstream: marshall sets the fixed transit
 * uri, appends svid, uid and the inner bytes, then lets ProtoPacket build the whole packet;
 * unmarshall reads the same three fields back in the same order after the header.
 */
package com.sankuai.xm.im.proto;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 上行中转包: 把业务服务(svid)的协议包经长连接转给该服务; appId 在包头
 */
public class PTransUp extends ProtoPacket {
    private short svid;  // 业务服务id, 如 401 IM
    private long uid;
    private byte[] buf;  // 内层协议包

    @Override
    public byte[] marshall() {
        // The uri is set on every marshall, so it is always the transit uri whatever was set
        // before.
        setUri(IMUris.URI_UNI_TRANSUP);
        // The push order short, int64, bytes must match the pop order in unmarshall, or every
        // field after the first mismatch is read wrongly.
        pushShort(svid);
        pushInt64(uid);
        pushBytes(buf);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        // The header is parsed first so that the following pops start at the body.
        super.unmarshall(bytes);
        svid = popShort();
        uid = popInt64();
        buf = popBytes();
    }

    public short getSvid() {
        return svid;
    }

    public void setSvid(short svid) {
        this.svid = svid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PTransUp{");
        sb.append("svid=").append(svid);
        sb.append(", uid=").append(uid);
        // Only the length of the inner packet is printed, with 0 for a null buffer.
        sb.append(", buf.length=").append(buf == null ? 0 : buf.length);
        sb.append('}');
        return sb.toString();
    }
}
