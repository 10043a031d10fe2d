/*
 * Reply to session creation, with an int rescode, the callUuid string and a sid string, pushed in
 * that order under URI_CALL_CREATE_ACK and popped back in the same order.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 创建session回应包
 */

public class PCallCreateAck extends ProtoPacket {

    /**
     * Type:        int
     */
    private int rescode;
    /**
     * Type:        string
     */
    private String callUuid;
    /**
     * sid
     */
    private String sid;



    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_CREATE_ACK);
        // rescode leads the body here, while in PCallDetectAck the sid comes first; code copied
        // between the two must keep each packet's own order.
        pushInt(getRescode());
        pushString16(getCallUuid());
        pushString16(getSid());

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // Pop order (rescode, callUuid, sid) must match the push order in marshall exactly.
        setRescode(popInt());
        setCallUuid(popString16());
        setSid(popString16());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallCreateAck{");
        sb.append("rescode=").append(rescode);
        sb.append(", callUuid=").append(getCallUuid());
        sb.append(", sid=").append(getSid());
        sb.append('}');
        return sb.toString();
    }


    public String getCallUuid() {
        return callUuid;
    }

    public void setCallUuid(String callUuid) {
        this.callUuid = callUuid;
    }

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }


    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
    
}
