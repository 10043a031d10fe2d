/*
 * Defines the group call invite packet. It carries the inviter uid, a group id, a cts long,
 * session id, name, an array of UItem invitees, device type and call type. marshall and unmarshall
 * share one field order, with the invitee array written between the strings and the two trailing
 * bytes. main is a small round-trip check: it encodes a packet and decodes it into a new instance.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.proto.router.UItem;
import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PCallInvite2 extends ProtoPacket {
    private long uid;
    private long gid;
    private long cts;
    private String sid;
    private String name;
    private byte deviceType;
    private byte callType;
    private UItem[] invitees;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_INVITE2);
        pushInt64(getUid());
        pushInt64(getGid());
        pushInt64(getCts());
        pushString16(getSid());
        pushString16(getName());
        // The invitee array sits between name and the two trailing bytes. unmarshall reads it back
        // at the same point, passing UItem.class so the elements come back as UItem objects.
        pushMarshallArray(getInvitees());
        pushByte(getDeviceType());
        pushByte(getCallType());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setUid(popInt64());
        setGid(popInt64());
        setCts(popInt64());
        setSid(popString16());
        setName(popString16());
        setInvitees(popMarshallArray(UItem.class));
        setDeviceType(popByte());
        setCallType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallInvite2{");
        sb.append("uid=").append(getUid());
        sb.append(", gid=").append(getGid());
        sb.append(", cts=").append(getCts());
        sb.append(", sid=").append(getSid());
        sb.append(", name=").append(getName());
        // Arrays.toString prints each invitee, or "null" when no array was set.
        sb.append(", invitees=").append(Arrays.toString(getInvitees()));
        sb.append(", deviceType=").append(getDeviceType());
        sb.append(", callType=").append(getCallType());
        sb.append('}');
        return sb.toString();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getCallType() {
        return callType;
    }

    public void setCallType(byte callType) {
        this.callType = callType;
    }

    public UItem[] getInvitees() {
        return invitees;
    }

    public void setInvitees(UItem[] invitees) {
        this.invitees = invitees;
    }

    /**
     * Builds a packet with two invitees whose uids are 100 and 101, leaving every other field at
     * its default. It then marshals the packet and unmarshals the bytes into a second packet.
     */
    public static void main(String[] args) {
        PCallInvite2 p = new PCallInvite2();
        UItem i1 = new UItem();
        i1.setUid(100);
        UItem i2 = new UItem();
        i2.setUid(101);
        UItem[] tmp = new UItem[2];
        tmp[0] = i1;
        tmp[1] = i2;
        p.setInvitees(tmp);
        byte[] b1 = p.marshall();
        PCallInvite2 p2 = new PCallInvite2();
        p2.unmarshall(b1);
        Arrays.toString(p2.getInvitees());
    }
}
