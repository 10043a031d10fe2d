/*
 * Server-to-client probe that checks whether a client is still online, carrying only the server
 * time as a 64-bit value. marshall stamps the detect-client URI and writes serverTime, and
 * unmarshall reads it back after the base class parses the buffer.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * S->C 服务器主动探测
 */
public class PLoginDetectClient extends ProtoPacket {
    private long serverTime;

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PDETECT_CLIENT);

        pushInt64(serverTime);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        serverTime = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PDetectClient{");
        sb.append("serverTime=").append(serverTime);
        sb.append('}');
        return sb.toString();
    }
}
