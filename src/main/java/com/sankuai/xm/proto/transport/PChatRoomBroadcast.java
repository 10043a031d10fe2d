/*
 * Chatroom broadcast packet holding a chatroom id, an opaque payload and a message id. marshall
 * stamps URI_CHATROOM_BROADCAST itself, so callers need not set the uri, and then writes crId,
 * data and msgid in that order. Both unmarshall overloads call the base unmarshall first and read
 * the same three fields back in the same order. Any new field must therefore go at the same
 * position in all three methods.
 */
package com.sankuai.xm.proto.transport;

import com.sankuai.xm.proto.trace.TransportUri;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PChatRoomBroadcast extends ProtoPacket {

    private long crId;
    private byte[] data;
    private long msgid;

    public PChatRoomBroadcast() {
    }

    /**
     * Stores the data array by reference, so later changes to the caller's array show up in the
     * next marshall.
     */
    public PChatRoomBroadcast(long crId, byte[] data, long msgid) {
        this.crId = crId;
        this.data = data;
        this.msgid = msgid;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    @Override
    public byte[] marshall() {
        setUri(TransportUri.URI_CHATROOM_BROADCAST);
        pushInt64(crId);
        pushBytes(data);
        pushInt64(msgid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        crId = popInt64();
        data = popBytes();
        msgid = popInt64();
    }

    @Override
    public void unmarshall(ByteBuffer body) {
        super.unmarshall(body);
        crId = popInt64();
        data = popBytes();
        msgid = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PChatRoomBroadcast={");
        sb.append("crId=").append(crId);
        sb.append(" data=").append(data);
        sb.append(" mid=").append(msgid);
        sb.append('}');
        return sb.toString();
    }
}
