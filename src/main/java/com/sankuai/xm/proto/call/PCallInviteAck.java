/*
 * Defines the acknowledgement for a call invite: a session id, an int result code and an array of
 * MemberStatus entries for the invitees. marshall tags it with the invite-ack URI and pushes the
 * three fields in that order. unmarshall pops them in the same order, decoding the array into
 * MemberStatus objects.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.proto.call.inner.MemberStatus;
import com.sankuai.xm.protobase.ProtoPacket;

public class PCallInviteAck extends ProtoPacket {
    private String sid;
    private int rescode;
    private MemberStatus[] inviteeStatus;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_INVITE_ACK);
        pushString16(getSid());
        pushInt(getRescode());
        pushMarshallArray(getInviteeStatus());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setSid(popString16());
        setRescode(popInt());
        setInviteeStatus(popMarshallArray(MemberStatus.class));

    }

    @Override
    public String toString() {
        // toString prints only sid and rescode; the invitee status array is not included.
        final StringBuilder sb = new StringBuilder("PCallInviteAck{");
        sb.append("sid=").append(getSid());
        sb.append(", rescode=").append(getRescode());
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

    public MemberStatus[] getInviteeStatus() {
        return inviteeStatus;
    }

    public void setInviteeStatus(MemberStatus[] inviteeStatus) {
        this.inviteeStatus = inviteeStatus;
    }
}
