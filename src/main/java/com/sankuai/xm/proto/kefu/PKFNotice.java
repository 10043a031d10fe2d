/*
 * Represents a customer-service notice as a wire packet under the notice URI. marshall writes
 * sender and receiver uids and app ids, notice type, text payload, client timestamp, channel and
 * customer-service session id. unmarshall pops the same nine fields in the same order. The payload
 * is a plain string rather than a byte body, and no message id or uuid is carried. Receivers tell
 * notices apart only by type and sessionId.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 客服通知: 不进会话的透传通知
 */
public class PKFNotice extends ProtoPacket {
    private long fromUid;
    private long toUid;
    private short fromAppId;
    private short toAppId;
    private int type;         // 通知类型
    private String data;      // 通知内容
    private long cts;
    private short channel;
    private long sessionId;   // 客服会话id

    @Override
    public byte[] marshall() {
        // The URI is set on every marshall, so reusing this object always produces a notice
        // packet.
        setUri(ProtoKfIds.URI_KF_NOTICE);
        // Push order is the wire layout shared with unmarshall. The two uids come first, then the
        // two app ids as shorts.
        pushInt64(fromUid);
        pushInt64(toUid);
        pushShort(fromAppId);
        pushShort(toAppId);
        pushInt(type);
        // data is the only text field and sits between type and cts. Its meaning depends on the
        // type pushed just before it.
        pushString16(data);
        pushInt64(cts);
        pushShort(channel);
        // sessionId is the final field, so anything appended later must also be popped after it.
        pushInt64(sessionId);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The base class takes the buffer before fromUid, the first field, is popped.
        super.unmarshall(buf);
        fromUid = popInt64();
        toUid = popInt64();
        fromAppId = popShort();
        toAppId = popShort();
        type = popInt();
        data = popString16();
        cts = popInt64();
        channel = popShort();
        sessionId = popInt64();
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public short getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(short fromAppId) {
        this.fromAppId = fromAppId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFNotice{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", toUid=").append(toUid);
        sb.append(", fromAppId=").append(fromAppId);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        // data is quoted in the log, so an empty notice shows as '' and a missing one as 'null'.
        sb.append(", data='").append(data).append('\'');
        sb.append(", cts=").append(cts);
        sb.append(", channel=").append(channel);
        sb.append(", sessionId=").append(sessionId);
        sb.append('}');
        return sb.toString();
    }
}
