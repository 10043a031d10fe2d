/*
 * Detect acknowledgement carrying a sid string, an int rescode and a long gid. marshall writes
 * them under URI_CALL_DETECT_ACK as a String16, an int and a 64-bit int, and unmarshall pops the
 * same sequence.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallDetectAck extends ProtoPacket {

    /**
     * Type:		String
     * Optional:	conditional
     */
    private String  sid;
    /**
     * Type:		int
     * Optional:	conditional
     */
    private int     rescode;
    /**
     * Type:		long
     * Optional:	conditional
     */
    private long    gid;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_DETECT_ACK);
        pushString16(getSid());
        pushInt(getRescode());
        // gid goes out through the 64-bit push because it is a long; the matching popInt64 in
        // unmarshall must stay in step.
        pushInt64(getGid());

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Read in marshall's order: sid, then rescode, then gid.
        setSid(popString16());
        setRescode(popInt());
        setGid(popInt64());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallDetectAck{");
        // The output uses the getters, so it shows exactly what marshall would send.
        sb.append("sid=").append(getSid());
        sb.append(", rescode=").append(getRescode());
        sb.append(", gid=").append(getGid());
        sb.append('}');
        return sb.toString();
    }


    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }
}
