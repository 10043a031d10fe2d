/*
 * RTT request packet holding one long timestamp. build() stamps it with the current time in
 * milliseconds, and marshall writes it as a 64-bit value under the RTT request URI.
 */
package com.sankuai.xm.proto.base;

import com.sankuai.xm.protobase.ProtoPacket;

public class PBaseRTTReq extends ProtoPacket {

    private static final int URI = NewBaseUris.URI_BASE_RTT_REQ;

    private long requestStamp;

    public long getRequestStamp() {
        return requestStamp;
    }

    public void setRequestStamp(long requestStamp) {
        this.requestStamp = requestStamp;
    }

    @Override
    public byte [] marshall() {
        setUri(URI);
        pushInt64(requestStamp);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte [] buf) {
        super.unmarshall(buf);
        requestStamp = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PBaseRTTReq{");
        sb.append("requestStamp=").append(requestStamp);
        sb.append('}');
        return sb.toString();
    }

    public static PBaseRTTReq build() {
        PBaseRTTReq rtt = new PBaseRTTReq();

        // currentTimeMillis is wall-clock time, so the stamp shifts if the system clock is
        // adjusted between requests.
        rtt.setRequestStamp(System.currentTimeMillis());
        return rtt;
    }
}
