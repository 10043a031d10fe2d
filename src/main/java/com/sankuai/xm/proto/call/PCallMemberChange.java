/*
 * Defines the call membership-change packet. It carries three uid arrays for members removed,
 * added and now present, the session id, and a map from uid to a one-byte leave reason. marshall
 * writes the arrays, then sid, then the map under the member-change URI, and unmarshall reads them
 * back in that order into the same fields. The arrays and map are stored as given, and the setters
 * and getters pass the references straight through.
 */
package com.sankuai.xm.proto.call;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;
import java.util.Map;

public class PCallMemberChange extends ProtoPacket {
    private long[] deleteUids;
    private long[] addUids;
    private long[] currentUids;
    /** 退出原因 */
    private Map<Long, Byte> leaveReason;
    private String sid;

    @Override
    public byte[] marshall() {
        setUri(CallUris.URI_CALL_MEMBER_CHANGE);
        pushInt64Array(getDeleteUids());
        pushInt64Array(getAddUids());
        pushInt64Array(getCurrentUids());
        // sid is declared after the map but written before it, right after the three arrays.
        // unmarshall follows the same order.
        pushString16(sid);
        pushMap(leaveReason);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        setDeleteUids(popInt64Array());
        setAddUids(popInt64Array());
        setCurrentUids(popInt64Array());
        setSid(popString16());
        // The Long and Byte arguments match the map's declared Long key and Byte value types.
        leaveReason = popMap(new Long(0), new Byte((byte)0));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCallMemberChange{");
        sb.append("deleteUids=").append(Arrays.toString(getDeleteUids()));
        sb.append(", addUids=").append(Arrays.toString(getAddUids()));
        sb.append(", currentUids=").append(Arrays.toString(getCurrentUids()));
        sb.append(",sid=").append(getSid());
        sb.append(",leaveReason=").append(leaveReason);
        sb.append('}');
        return sb.toString();
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long[] getDeleteUids() {
        return deleteUids;
    }

    public void setDeleteUids(long[] deleteUids) {
        this.deleteUids = deleteUids;
    }

    public long[] getAddUids() {
        return addUids;
    }

    public void setAddUids(long[] addUids) {
        this.addUids = addUids;
    }

    public long[] getCurrentUids() {
        return currentUids;
    }

    public void setCurrentUids(long[] currentUids) {
        this.currentUids = currentUids;
    }

    public Map<Long, Byte> getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(Map<Long, Byte> leaveReason) {
        this.leaveReason = leaveReason;
    }
}
