/*
 * Text message payload holding the text, a font name and size, a bold flag and a cipher type in
 * public fields. marshall tags it with URI_KF_TEXT_INFO and pushes the two strings, the int size,
 * the boolean and the short in that order. unmarshall pops them back in that same order.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Desc: txt消息
 */
public class PKFTextInfo extends ProtoPacket {
    public String text;    // 消息文本
    public String font_name;    // 文字字体
    public int font_size;   //  文字字号
    public boolean bold;      // 是否加粗
    /**
     * Written last as a short, so on the wire it follows the boolean bold flag.
     */
    public short cipher_type;//加密类型

    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_TEXT_INFO);
        pushString16(text);
        pushString16(font_name);
        pushInt(font_size);
        pushBool(bold);
        pushShort(cipher_type);
        return super.marshall();
    }

    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        text = popString16();
        font_name = popString16();
        font_size = popInt();
        bold = popBool();
        cipher_type = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFTextInfo{");
        sb.append("text=").append(text);
        sb.append(", font_name='").append(font_name).append('\'');
        sb.append(", font_size=").append(font_size);
        sb.append(", bold=").append(bold);
        sb.append(", cipher_type=").append(cipher_type);
        sb.append('}');
        return sb.toString();
    }
}
