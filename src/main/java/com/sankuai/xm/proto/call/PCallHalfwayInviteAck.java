/*
 * Reply to a mid-call invite, carrying the session sid, an int rescode and a MemberStatus array
 * for the invitees. marshall pushes them in that order under URI_CALL_HALFWAY_INVITE_ACK, and
 * unmarshall pops them in the same order.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.proto.call.inner.MemberStatus;
import com.sankuai.xm.protobase.ProtoPacket;

public class PCallHalfwayInviteAck extends ProtoPacket {

    /**
     * Type:		string
     * Optional:	conditional
     */
    private String sid;
    /**
     * Type:		int
     * Optional:	conditional
     */
    private int rescode;
    /**
     * Type:		MemberStatus[]
     * Optional:	conditional
     */
    private MemberStatus [] inviteeStatus;

    /**
     * set body
     */
    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_HALFWAY_INVITE_ACK);
        pushString16(getSid());
        pushInt(getRescode());
        // inviteeStatus is written last as a marshalled array, and unmarshall reads it back with
        // MemberStatus.class as the element type.
        pushMarshallArray(getInviteeStatus());

        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setSid(popString16());
        setRescode(popInt());
        // This must stay the final pop, since the array is the last item marshall writes.
        setInviteeStatus(popMarshallArray(MemberStatus.class));
    }

    @Override
    public String toString() {
        // Only sid and rescode are printed; inviteeStatus does not appear in the output.
        final StringBuilder sb = new StringBuilder("PCallHalfwayInviteAck{");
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
