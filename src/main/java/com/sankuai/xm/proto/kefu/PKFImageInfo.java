/*
 * Image message payload with five string fields, the original size and an upload type, all held in
 * public fields with no accessors. marshall tags it with URI_KF_IMAGE_INFO and writes the five
 * strings with pushString16, then the int size and the type byte. unmarshall pops them in that
 * exact order, so a new field must be added at the same position in both methods.
 */
package com.sankuai.xm.proto.kefu;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Desc:  图片消息
 */
public class PKFImageInfo extends ProtoPacket {
    public String thumbnail;//缩略图地址
    public String normal;//中图地址
    public String original;//大图地址
    public String type;//原图类型
    public String token;//图片token
    public int originSize;//原图大小
    public byte uploadImageType;//图片上传类型

    public byte[] marshall() {
        setUri(ProtoKfIds.URI_KF_IMAGE_INFO);
        pushString16(thumbnail);
        pushString16(normal);
        pushString16(original);
        pushString16(type);
        pushString16(token);
        pushInt(originSize);
        pushByte(uploadImageType);
        return super.marshall();
    }

    public void unmarshall(byte[] bytes) {
        super.unmarshall(bytes);
        thumbnail = popString16();
        normal = popString16();
        original = popString16();
        type = popString16();
        token = popString16();
        originSize = popInt();
        uploadImageType = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PKFImageInfo{");
        sb.append("thumbnail='").append(thumbnail).append('\'');
        sb.append(", normal='").append(normal).append('\'');
        sb.append(", original='").append(original).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", token='").append(token).append('\'');
        // Numeric fields are wrapped in quotes here too, so an originSize of 2048 prints as
        // originSize='2048'.
        sb.append(", originSize='").append(originSize).append('\'');
        sb.append(", uploadImageType='").append(uploadImageType).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
