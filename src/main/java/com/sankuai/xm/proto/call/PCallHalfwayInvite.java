/*
 * Mid-call invite packet carrying longs uid, gid and cts, the sid and name strings, an array of
 * UItem invitees, and byte device and call types. marshall writes these eight fields under
 * URI_CALL_HALFWAY_INVITE, and unmarshall reads them back in the same sequence. The invitee array
 * is rebuilt through popMarshallArray, with UItem as the element class. A main method round-trips
 * a packet holding two invitees.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.proto.router.UItem;
import com.sankuai.xm.protobase.ProtoPacket;

public class PCallHalfwayInvite extends ProtoPacket {

    /**
     * Type:		long
     * Optional:	conditional
     */
    private long    uid;
    /**
     * Type:		long
     * Optional:	conditional
     */
    private long    gid;
    /**
     * Type:		long
     * Optional:	conditional
     */
    private long    cts;
    /**
     * Type:		string
     * Optional:	conditional
     */
    private String  sid;
    /**
     * Type:		string
     * Optional:	conditional
     */
    private String  name;
    /**
     * Type:		UItem[]
     * Optional:	conditional
     */
    private UItem [] invitees;
    /**
     * 设备类型
     */
    private byte    deviceType;
    /**
     * 通话类型
     */
    private byte    callType;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_HALFWAY_INVITE);
        pushInt64(getUid());
        pushInt64(getGid());
        pushInt64(getCts());
        pushString16(getSid());
        pushString16(getName());
        // Invitees go out as one marshalled array between name and deviceType, and its position
        // must match the popMarshallArray call in unmarshall.
        pushMarshallArray(getInvitees());
        pushByte(getDeviceType());
        // callType is written last, as a single byte.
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
        // Passes UItem.class as the element type, which must match the type of the array pushed in
        // marshall.
        setInvitees(popMarshallArray(UItem.class));
        setDeviceType(popByte());
        setCallType(popByte());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallHalfwayInvite{");
        sb.append("uid=").append(getUid());
        sb.append(", gid=").append(getGid());
        sb.append(", cts=").append(getCts());
        sb.append(", sid=").append(getSid());
        sb.append(", name=").append(getName());
        // Appending the array object prints its type and identity hash, not the uids of the UItems
        // it holds.
        sb.append(", invitees=").append(getInvitees());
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
     * Round-trip example: two UItems with uids 100 and 101 are marshalled and then read into p2.
     * Every other field keeps its default, 0 for the numbers and null for sid and name.
     */
    public static void main(String [] args) {
        PCallHalfwayInvite p = new PCallHalfwayInvite();
        UItem [] items = new UItem[2];
        items[0] = new UItem();
        items[0].setUid(100L);
        items[1] = new UItem();
        items[1].setUid(101L);
        p.setInvitees(items);

        // data is the full packet returned by super.marshall, which p2.unmarshall reads from the
        // start.
        byte [] data = p.marshall();

        PCallHalfwayInvite p2 = new PCallHalfwayInvite();
        p2.unmarshall(data);
    }
}
