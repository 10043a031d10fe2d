/*
 * Reply to business-line registration whose body is a single int rescode, written and read under
 * URI_BRIDGE_BIZ_REG_RES.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 业务信息注册返回包
 */

public class PBridgeBizRegRes extends ProtoPacket {

    /** 业务信息注册结果状态码
     *  Type:		int
     *  Optional:	conditional
     */
    private int rescode;

    @Override
    public  byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_BIZ_REG_RES);
        pushInt(getRescode());
        return super.marshall();
    }

    @Override
    public  void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // rescode is the only body field, so one popInt after the base unmarshall restores the
        // whole packet.
        setRescode(popInt());
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }
}
