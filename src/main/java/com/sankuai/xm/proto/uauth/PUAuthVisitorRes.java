/*
 * Visitor authentication response packet. marshall sets the visitor-response uri, pushes rescode,
 * xsid, uid and deviceType in that order, then lets the base class build the bytes. unmarshall
 * passes the buffer to the base class first, then pops the same fields in the same order.
 */
package com.sankuai.xm.proto.uauth;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 *  访客认证响应, uri=6488073
 */
public class PUAuthVisitorRes extends ProtoPacket {

    public int  rescode     = 0;
    public String xsid;
    public long uid         = 0;
    public short deviceType = 0;

    /**
     * 打包
     */
    public byte[] marshall() {
        // The push order is the wire layout. unmarshall must pop int, pushString16 text, int64 and
        // short in exactly this sequence, or every later field is read from the wrong offset.
        this.setUri(UAuthUris.URI_UAUTH_VISITOR_RES);
        this.pushInt(rescode);
        this.pushString16(xsid);
        this.pushInt64(uid);
        this.pushShort(deviceType);

        return super.marshall();
    }

    /**
     * 解包
     */
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        rescode = popInt();
        xsid = popString16();
        uid = popInt64();
        deviceType = popShort();
    }

    /**
     * 打印输出
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder("PUAuthVisitorRes{");
        sb.append("rescode=").append(rescode);
        sb.append(", xsid=").append(xsid);
        sb.append(", uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        sb.append('}');
        return sb.toString();
    }
}
