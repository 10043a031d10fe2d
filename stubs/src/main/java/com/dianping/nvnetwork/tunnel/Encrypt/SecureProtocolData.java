// Stand-in for the tunnel secure-protocol packet: a plain holder of one packet's fields and body.
package com.dianping.nvnetwork.tunnel.Encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SecureProtocolData {
    public int flag;
    public int version;
    public boolean isSecure;
    /**
     * The plain payload to send.
     */
    public byte[] source;
    /**
     * The payload read, once the packet is complete.
     */
    public byte[] array;
    public OutputStream out;

    /**
     * Starts a new body buffer.
     */
    public void init() {
        out = new ByteArrayOutputStream();
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }
}
