/*
 * Carries a typed notice with free-form string data from one user to a group. marshall stamps
 * URI_IM_GROUP_NOTICE and pushes eight fields, fromUid through channel, and unmarshall pops them
 * in that order after ProtoPacket reads the buffer. Unlike the message packets, it has no msgUuid,
 * msgId, sts or deviceType field.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 群聊通知: 不进会话的透传通知
 */
public class PIMGroupNotice extends ProtoPacket {
    private long fromUid;
    private long groupId;     // 群id
    private short fromAppId;
    private short toAppId;
    private int type;         // 通知类型
    private String data;      // 通知内容
    private long cts;
    private short channel;

    @Override
    public byte[] marshall() {
        // The URI separates this packet from PIMNotice, whose body differs only in carrying toUid
        // where this one has groupId.
        setUri(ProtoIMIds.URI_IM_GROUP_NOTICE);
        pushInt64(fromUid);
        pushInt64(groupId);
        pushShort(fromAppId);
        pushShort(toAppId);
        pushInt(type);
        // data is the only string field. type and data pass through unchanged, and this class
        // gives neither of them a meaning.
        pushString16(data);
        pushInt64(cts);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Pops follow marshall exactly. A field added on one side alone shifts every value read
        // after it.
        fromUid = popInt64();
        groupId = popInt64();
        fromAppId = popShort();
        toAppId = popShort();
        type = popInt();
        data = popString16();
        cts = popInt64();
        channel = popShort();
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMGroupNotice{");
        sb.append("fromUid=").append(fromUid);
        sb.append(", groupId=").append(groupId);
        sb.append(", fromAppId=").append(fromAppId);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        // data is quoted in the output and shows as null when it is unset.
        sb.append(", data='").append(data).append('\'');
        sb.append(", cts=").append(cts);
        sb.append(", channel=").append(channel);
        sb.append('}');
        return sb.toString();
    }
}
