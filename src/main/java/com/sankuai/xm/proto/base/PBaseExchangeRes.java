/*
 * Version-exchange reply with an int status and a byte-array traceAppkey, sent under
 * URI_BASE_EXCHANGE_ACK. Its body has the same shape as PBaseExchangeReq, with status in place of
 * version.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 版本交换返回包
 */

public class PBaseExchangeRes extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_EXCHANGE_ACK;

    private int status;
    private byte [] traceAppkey;

    @Override
    public byte [] marshall() {
        setUri(URI);
        pushInt(status);
        pushBytes(traceAppkey);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte [] buf) {
        super.unmarshall(buf);
        // status is read before traceAppkey, matching the order in marshall; the two push and pop
        // lists must change together.
        status = popInt();
        traceAppkey = popBytes();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseExchangeRes{");
        sb.append("status=").append(status);
        // Needs a non-null traceAppkey, since new String(null) throws; the bytes are decoded with
        // the platform default charset.
        sb.append("traceAppkey=").append(new String(traceAppkey));
        sb.append('}');
        return sb.toString();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getTraceAppkey() {
        return traceAppkey;
    }

    public void setTraceAppkey(byte[] traceAppkey) {
        this.traceAppkey = traceAppkey;
    }
}
