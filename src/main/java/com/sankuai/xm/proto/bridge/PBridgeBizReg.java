/*
 * Business-line registration packet sent under URI_BRIDGE_BIZ_REG. It carries an int cluster, a
 * short svid and an idc string. marshall pushes them in that order through the getters, and
 * unmarshall restores them through the setters in the same order.
 */
package com.sankuai.xm.proto.bridge;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 业务信息注册包
 */

public class PBridgeBizReg extends ProtoPacket {
    /**
     * cluster
     *  Type:		int
     *  Optional:	conditional
     */
    private int     cluster;
    /**业务线唯一标识
     *  Type:		short
     *  Optional:	conditional
     */
    private short   svid;
    /** 业务所属的idc
     * Type:		string
     * Optional:	conditional
     */
    private String  idc;

    @Override
    public  byte[] marshall() {
        setUri(BridgeUris.URI_BRIDGE_BIZ_REG);
        pushInt(this.getCluster());
        pushShort(this.getSvid());
        // idc uses the String16 push and pop pair; the writing side and the reading side must use
        // the same string variant.
        pushString16(this.getIdc());
        return super.marshall();
    }
    @Override
    public  void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        this.setCluster(popInt());
        this.setSvid(popShort());
        this.setIdc(popString16());
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public short getSvid() {
        return svid;
    }

    public void setSvid(short svid) {
        this.svid = svid;
    }

    public String getIdc() {
        return idc;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }
}
