// Stand-in for the SDK's login packet library: one server address (ip as an int, first octet in the low byte; port).
package com.sankuai.xm.login.proto;

public class PAddr {
    public int ip;
    public short port;

    public PAddr() {
    }

    public PAddr(int ip, short port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return "PAddr{ip=" + ip + ", port=" + port + "}";
    }
}
