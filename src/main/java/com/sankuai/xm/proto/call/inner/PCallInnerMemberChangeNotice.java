/*
 * Announces a change in a call's membership, sent under URI_CALL_INNER_MEMBER_CHANGE_NOTICE. It
 * bundles four arrays: member statuses, added members, removed members and members still being
 * invited. marshall pushes the arrays in a fixed order and unmarshall pops them in that same
 * order. Each pop passes the element class, MemberStatus or UItem, which alternate, so their
 * positions must not be swapped.
 */
package com.sankuai.xm.proto.call.inner;

import com.sankuai.xm.proto.router.UItem;
import com.sankuai.xm.proto.call.CallUris;
import com.sankuai.xm.protobase.ProtoPacket;

public class PCallInnerMemberChangeNotice  extends ProtoPacket {

    /**
     * Status records for the call's members, the first array on the wire.
     */
    private MemberStatus[] memberStatuses;

    // 增加的成员
    private UItem[] addedUids;
    /**
     * Removed members travel as full MemberStatus records, unlike the added and inviting lists,
     * which use UItem.
     */
    private MemberStatus[] deletedUids;

    // 当前正在呼叫的成员
    private UItem[] invitingUids;

    @Override
    public byte[] marshall() {
        // The URI is set before the payload so super.marshall frames the packet with this notice's
        // id.
        setUri(CallUris.URI_CALL_INNER_MEMBER_CHANGE_NOTICE);
        pushMarshallArray(getMemberStatuses());
        pushMarshallArray(getAddedUids());
        pushMarshallArray(getDeletedUids());
        pushMarshallArray(getInvitingUids());
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        // The element class passed at each step must match the array type marshall wrote at that
        // position, or every later array is read from the wrong bytes.
        setMemberStatuses(popMarshallArray(MemberStatus.class));
        setAddedUids(popMarshallArray(UItem.class));
        setDeletedUids(popMarshallArray(MemberStatus.class));
        setInvitingUids(popMarshallArray(UItem.class));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallInnerMemberChangeNotice{");
        sb.append("memberStatuses=").append(getMemberStatuses());
        sb.append("addedUids=").append(getAddedUids());
        sb.append("deletedUids=").append(getDeletedUids());
        sb.append("invitingUids=").append(getInvitingUids());
        sb.append('}');
        return sb.toString();
    }

    public MemberStatus[] getMemberStatuses() {
        return memberStatuses;
    }

    public void setMemberStatuses(MemberStatus[] memberStatuses) {
        this.memberStatuses = memberStatuses;
    }

    public UItem[] getAddedUids() {
        return addedUids;
    }

    public void setAddedUids(UItem[] addedUids) {
        this.addedUids = addedUids;
    }

    public MemberStatus[] getDeletedUids() {
        return deletedUids;
    }

    public void setDeletedUids(MemberStatus[] deletedUids) {
        this.deletedUids = deletedUids;
    }

    public UItem[] getInvitingUids() {
        return invitingUids;
    }

    public void setInvitingUids(UItem[] invitingUids) {
        this.invitingUids = invitingUids;
    }
}
