/*
 * Reply to a node-stop request. marshall writes a short result code and then a long id under
 * URI_DAE_NODE_STOP_RES, and unmarshall reads them back in that order.
 */
package com.sankuai.xm.proto.daemon;

import com.sankuai.xm.protobase.ProtoPacket;

public class PDaemonStopNodeRes extends ProtoPacket {
    public long id;
    public short rescode;

    public short getRescode() {
        return rescode;
    }

    public void setRescode(short rescode) {
        this.rescode = rescode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public byte[] marshall() {
        this.setUri(DaemonUris.URI_DAE_NODE_STOP_RES);
        // rescode goes on the wire before id, the reverse of the field order. unmarshall keeps the
        // same rescode-then-id order.
        this.pushShort(this.rescode);
        this.pushInt64(this.id);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        this.rescode = this.popShort();
        this.id = this.popInt64();
    }
}
