/*
 * Version-exchange request packet that carries an int version and a byte-array traceAppkey.
 * marshall sets the exchange-request URI and pushes both fields, and unmarshall pops them back in
 * the same order.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 版本交换请求包
 */

public class PBaseExchangeReq extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_EXCHANGE_REQ;

    private int version;
    private byte [] traceAppkey;

    @Override
    public byte [] marshall() {
        setUri(URI);
        pushInt(version);
        pushBytes(traceAppkey);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte [] buf) {
        // The base unmarshall runs on buf first, and then this packet's fields are popped in
        // marshall's order: version before traceAppkey.
        super.unmarshall(buf);
        version = popInt();
        traceAppkey = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseExchangeReq{");
        sb.append("version=").append(version);
        // Decodes the bytes with the platform default charset; traceAppkey must be set first,
        // because new String on a null array throws NullPointerException.
        sb.append("traceAppkey=").append(new String(traceAppkey));
        sb.append('}');
        return sb.toString();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getTraceAppkey() {
        return traceAppkey;
    }

    public void setTraceAppkey(byte[] traceAppkey) {
        this.traceAppkey = traceAppkey;
    }
}
