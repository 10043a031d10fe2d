/*
 * Encodes a single mark-read request naming a chat by id, type and app id, plus an option byte and
 * a channel. marshall writes int64, byte, short, byte, short and unmarshall reads the same
 * sequence back into the fields.
 */
package com.sankuai.xm.proto.im;

import com.sankuai.xm.protobase.ProtoPacket;

public class PIMMarkRead extends ProtoPacket {

    /**
     * Fields default to zero, so marshalling without calling the setters sends zeros.
     */
    private long chatId;
    private byte chatType;
    private short chatAppId;
    private byte opt;
    private short channel;

    @Override
    public byte[] marshall() {
        // Fields are pushed only after the URI is set; the bytes returned come from
        // super.marshall.
        setUri(ProtoIMIds.URI_IM_MARK_READ);
        pushInt64(chatId);
        pushByte(chatType);
        pushShort(chatAppId);
        pushByte(opt);
        pushShort(channel);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // Fields are assigned in push order; reordering either method shifts every later field.
        super.unmarshall(buf);
        chatId = popInt64();
        chatType = popByte();
        chatAppId = popShort();
        opt = popByte();
        channel = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PIMMarkRead{");
        sb.append("chatId=").append(chatId);
        sb.append(", chatType=").append(chatType);
        sb.append(", chatAppId=").append(chatAppId);
        sb.append(", opt=").append(opt);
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

    public byte getChatType() {
        return chatType;
    }

    public void setChatType(byte chatType) {
        this.chatType = chatType;
    }

    public short getChatAppId() {
        return chatAppId;
    }

    public void setChatAppId(short chatAppId) {
        this.chatAppId = chatAppId;
    }

    public byte getOpt() {
        return opt;
    }

    public void setOpt(byte opt) {
        this.opt = opt;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }
}
