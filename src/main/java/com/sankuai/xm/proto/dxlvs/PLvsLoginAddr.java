/*
 * Holds one login server address, an int ip and a short port, and packs and reads it through the
 * ProtoPacket push/pop helpers. marshall sets no URI, unlike the IM packets, and decoding works
 * from either a byte array or a ByteBuffer.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * One login server address (ip as int, port) that the LVS answers carry as array elements.
 */
public class PLvsLoginAddr extends ProtoPacket {
    private int ip;
    private short port;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    @Override
    public byte[] marshall() {
        pushInt(ip);
        pushShort(port);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        ip = popInt();
        port = popShort();
    }

    @Override
    public void unmarshall(ByteBuffer body) {
        // Same pops as the byte-array overload, in marshall's order: ip first, then port.
        super.unmarshall(body);
        ip = popInt();
        port = popShort();
    }

    @Override
    public String toString() {
        return "PLvsLoginAddr{ip=" + ip + ", port=" + port + "}";
    }
}
