/*
 * Replies to an IVR call request, sent under URI_CALL_IVR_CALL_ACK, carrying the call number, a
 * unique call id, the session id and an int result code. The only constructor takes all four
 * values. unmarshall overwrites them, reading the three strings and then the int in the order
 * marshall wrote them.
 */
package com.sankuai.xm.proto.call.ivr;

import com.sankuai.xm.proto.call.CallUris;
import com.sankuai.xm.protobase.ProtoPacket;

public class PCallIvrCallAck extends ProtoPacket {

    /** 编号 **/
    private String callNumber;
    // 通话唯一标识
    private String callUUID;
    // 通话sid
    private String sid;
    // 结果码
    private int resCode;

    /**
     * Sets every field, so a packet built for sending needs no setter calls before marshall.
     */
    public PCallIvrCallAck(String callNumber, String callUUID, String sid, int resCode) {
        this.callNumber = callNumber;
        this.callUUID = callUUID;
        this.sid = sid;
        this.resCode = resCode;
    }

    @Override
    public byte[] marshall() {
        // The URI goes in before the body so the base class frames it with the ack id.
        setUri(CallUris.URI_CALL_IVR_CALL_ACK);
        pushString16(callNumber);
        pushString16(callUUID);
        pushString16(sid);
        pushInt(resCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        callNumber = popString16();
        callUUID = popString16();
        sid = popString16();
        // The result code is read last, matching the pushInt that follows the three strings in
        // marshall.
        resCode = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallCreateAck{");
        sb.append("callNumber=").append(callNumber);
        sb.append(", callUUID=").append(callUUID);
        sb.append(", sid=").append(sid);
        sb.append(", resCode=").append(resCode);
        sb.append('}');
        return sb.toString();
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getCallUUID() {
        return callUUID;
    }

    public void setCallUUID(String callUUID) {
        this.callUUID = callUUID;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
