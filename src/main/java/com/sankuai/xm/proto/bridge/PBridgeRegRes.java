/*
 * Login-registration reply whose body is a single int rescode. Its layout matches
 * PBridgeBizRegRes, so only the URI set in marshall distinguishes the two packets.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 登录注册返回包
 */

public class PBridgeRegRes extends ProtoPacket {

    /** 登录注册返回状态码
     * Type:		int
     * Optional:	conditional
     */
    private int rescode;

    @Override
    public  byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_REG_RES);
        pushInt(getRescode());
        return super.marshall();
    }

    @Override
    public  void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setRescode(popInt());
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }
}
