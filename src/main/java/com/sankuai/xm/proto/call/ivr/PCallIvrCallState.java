/*
 * Reports an IVR call's current state, sent under URI_CALL_IVR_CALL_STATE. Its layout matches the
 * call ack, three string16 fields followed by one int. Here the int is a state rather than a
 * result code, and only the URI tells the two packets apart. Fields are written and read back in
 * one fixed order.
 */
package com.sankuai.xm.proto.call.ivr;

import com.sankuai.xm.proto.call.CallUris;
import com.sankuai.xm.protobase.ProtoPacket;

/**
 * 通知通话状态指令
 */
public class PCallIvrCallState extends ProtoPacket {
    /** 编号 **/
    private String callNumber;
    // 通话唯一标识
    private String callUUID;
    // 通话sid
    private String sid;

    // 通话当前状态
    private int callState;

    /**
     * Sets all four fields; the class declares no no-argument constructor, so instances are built
     * through this one.
     */
    public PCallIvrCallState(String callNumber, String callUUID, String sid, int callState) {
        this.callNumber = callNumber;
        this.callUUID = callUUID;
        this.sid = sid;
        this.callState = callState;
    }

    @Override
    public byte[] marshall() {
        // The URI goes in first so super.marshall stamps the payload as a state notice.
        setUri(CallUris.URI_CALL_IVR_CALL_STATE);
        pushString16(callNumber);
        pushString16(callUUID);
        pushString16(sid);
        pushInt(callState);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        callNumber = popString16();
        callUUID = popString16();
        sid = popString16();
        // The state code is popped last, as pushInt wrote it after the three strings.
        callState = popInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallIvrCallState{");
        sb.append("callNumber=").append(callNumber);
        sb.append(", callUUID=").append(callUUID);
        sb.append(", sid=").append(sid);
        sb.append(", callState=").append(callState);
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

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }
}
