/*
 * Bridge ping packet whose body is one int load value (its field comment gives it as the current
 * bridge connection count), pushed and popped as a single int.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * ping包
 */

public class PBridgePing extends ProtoPacket {

    /** 当前bridge链接数
     *  Type:		int
     *  Optional:	conditional
     */
    private int load;

    @Override
    public byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_PING);
        pushInt(getLoad());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setLoad(popInt());
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }
}
