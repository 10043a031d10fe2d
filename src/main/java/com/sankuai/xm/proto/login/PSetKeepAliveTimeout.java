/*
 * Client-to-server packet that sets the keep-alive timeout as a single short, timeoutSec. marshall
 * stamps the keep-alive URI and writes that one value, and unmarshall reads it back. Because the
 * value is a short, it cannot exceed 32767.
 */
package com.sankuai.xm.proto.login;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * C->S, 设置保活的超时时间
 */
public class PSetKeepAliveTimeout extends ProtoPacket {
    private short timeoutSec;

    public short getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(short timeoutSec) {
        this.timeoutSec = timeoutSec;
    }

    @Override
    public byte[] marshall() {
        setUri(LoginUris.URI_PSET_KEEP_ALIVE_TIMEOUT);
        pushShort(timeoutSec);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        timeoutSec = popShort();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PSetKeepAliveTimeout={");
        sb.append(" timeoutSec=").append(timeoutSec);
        sb.append('}');
        return sb.toString();
    }
}
