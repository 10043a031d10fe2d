/*
 * Multi-card message payload made of a short count followed by one content string. marshall writes
 * num then content under URI_KF_MULTI_LINK_INFO, and unmarshall reads them back in that same
 * order.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Desc: 多卡片消息
 */

public class PKFMultiLinkInfo extends ProtoPacket {

    public short num;
    public String content;

    @Override
    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_MULTI_LINK_INFO);
        pushShort(num);
        pushString16(content);
        return super.marshall();
    }

    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        num = popShort();
        content = popString16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFMultiLinkInfo{");
        sb.append("num=").append(num);
        // The content string is printed under the label links.
        sb.append(", links=").append(content);
        sb.append('}');
        return sb.toString();
    }
}
