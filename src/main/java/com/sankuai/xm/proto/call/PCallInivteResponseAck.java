/*
 * Defines the call invite-response acknowledgement packet. It carries a session id string, an int
 * result code and a one-byte action. The fields are encoded with the inherited push helpers and
 * decoded with the matching pop helpers in one fixed order: sid, rescode, action.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCallInivteResponseAck extends ProtoPacket {
    private String sid;
    private int rescode;
    private byte action;

    @Override
    public byte[] marshall() {
        // The URI is set on each marshall, so the encoding always uses the invite-response-ack
        // URI.
        setUri(CallUris.URI_CALL_INVITE_RESPONSE_ACK);
        pushString16(getSid());
        pushInt(getRescode());
        pushByte(action);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        // The pops follow the push order in marshall.
        super.unmarshall(buf);
        setSid(popString16());
        setRescode(popInt());
        action = popByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallInivteResponseAck{");
        sb.append("sid=").append(getSid());
        sb.append(", rescode=").append(getRescode());
        sb.append(", action=").append(action);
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

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }
}
