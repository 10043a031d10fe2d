/*
 * Client-to-server reply to the server's online probe, carrying the user id and the serverTime
 * value. marshall stamps the detect-client-ack URI and writes uid and then serverTime, each as a
 * 64-bit value. unmarshall reads them back in that order.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * C->S 服务器主动探测回复包
 */
public class PLoginDetectClientAck extends ProtoPacket {
    private long uid;
    private long serverTime;

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PDETECT_CLIENT_ACK);

        pushInt64(uid);
        // serverTime has the same 64-bit width as in PLoginDetectClient, so the probed value can
        // be copied across unchanged.
        pushInt64(serverTime);

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);

        uid = popInt64();
        serverTime = popInt64();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PDetectClientAck{");
        sb.append("uid=").append(uid);
        sb.append(", serverTime=").append(serverTime);
        return sb.toString();
    }
}
