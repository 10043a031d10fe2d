/*
 * RTT reply that echoes the request's timestamp and adds its own creation time. build(req) pairs
 * the two stamps, and marshall and unmarshall move them as two 64-bit values, request stamp first.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

public class PBaseRTTRes extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_RTT_RES;

    private long requestStamp;
    private long responseStamp;

    public long getRequestStamp() {
        return requestStamp;
    }

    public void setRequestStamp(long requestStamp) {
        this.requestStamp = requestStamp;
    }

    public long getResponseStamp() {
        return responseStamp;
    }

    public void setResponseStamp(long responseStamp) {
        this.responseStamp = responseStamp;
    }

    @Override
    public byte [] marshall() {
        setUri(URI);
        pushInt64(requestStamp);
        pushInt64(responseStamp);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte [] buf) {
        super.unmarshall(buf);
        // Pop order mirrors marshall: requestStamp first, then responseStamp.
        requestStamp = popInt64();
        responseStamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseRTTRes{");
        sb.append("requestStamp=").append(requestStamp);
        sb.append(", responseStamp=").append(responseStamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * req must be non-null, because its getter is called without a check.
     */
    public static PBaseRTTRes build(PBaseRTTReq req) {
        PBaseRTTRes res = new PBaseRTTRes();

        // Copies the sender's stamp unchanged. For example, a request stamped 1000 and answered at
        // 1040 produces requestStamp 1000 and responseStamp 1040.
        res.setRequestStamp(req.getRequestStamp());
        res.setResponseStamp(System.currentTimeMillis());
        return res;
    }
}
