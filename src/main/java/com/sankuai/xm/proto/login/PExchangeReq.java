/*
 * Client-to-server request that sends a key type, a key value and an extension blob for key
 * exchange. The fields are public and set directly. marshall writes keyType as a short and then
 * the two byte arrays, and unmarshall reads them back in that order.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * C->S
 */
public class PExchangeReq extends ProtoPacket {
    // 加密类型
    public short keyType;

    // 值
    public byte[] key;

    // 扩展字段
    public byte[] extern;

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PEXCHANGREQ);
        pushShort(keyType);//2
        pushBytes(key);
        pushBytes(extern);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        keyType = popShort();
        key = popBytes();
        extern = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PExchangeReq={");
        sb.append("keyType=").append(keyType);
        sb.append(", key=").append(key);
        sb.append(", extern=").append(extern);
        sb.append('}');
        return sb.toString();
    }
}
