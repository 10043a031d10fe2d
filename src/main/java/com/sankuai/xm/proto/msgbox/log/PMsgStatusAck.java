/*
 * Encodes and decodes an acknowledgment that covers one or more IM messages under URI_IM_MSG_ACK.
 * The constructor tags the packet, and callers set the fields. marshall pushes the fields after
 * setting the URI and returns super.marshall's bytes. unmarshall runs super.unmarshall first and
 * then pops the fields in the same order.
 */
package com.sankuai.xm.proto.msgbox.log;

import com.sankuai.xm.protobase.ProtoPacket;

public class PMsgStatusAck extends ProtoPacket {
    private long uid = 0;					
    /**
     * Written with pushInt64Array and read with popInt64Array. The getter and setter store and
     * return this same array reference, so later changes to it by a caller show up in the next
     * marshall.
     */
    private long[] midArray;						
    private short svid = 0;					
    private byte deviceType = 0;			
    private byte direction = 0;				
    /**
     * Sent as its own int after the array. Nothing in this class ties it to midArray.length.
     */
    private int ackCount = 0;
    
    public PMsgStatusAck() {
        setUriOnly(MsgBoxLogURIs.URI_IM_MSG_ACK);
    }
    public long getUid() {
        return uid;
    }
    public void setUid(long uid) {
        this.uid = uid;
    }
    public long[] getMidArray() {
        return midArray;
    }
    public void setMidArray(long[] midArray) {
        this.midArray = midArray;
    }
    public short getSvid() {
        return svid;
    }
    public void setSvid(short svid) {
        this.svid = svid;
    }
    public byte getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }
    public byte getDirection() {
        return direction;
    }
    public void setDirection(byte direction) {
        this.direction = direction;
    }
    public int getAckCount() {
        return ackCount;
    }
    public void setAckCount(int ackCount) {
        this.ackCount = ackCount;
    }

    /**
     * Wire order is uid, the mid array, svid (short), deviceType, direction (bytes) and ackCount
     * (int). unmarshall mirrors it step for step.
     */
    public byte[] marshall() {
        setUri(MsgBoxLogURIs.URI_IM_MSG_ACK);
        pushInt64(uid);
        pushInt64Array(midArray);
        pushShort(svid);
        pushByte(deviceType);
        pushByte(direction);
        pushInt(ackCount);
        return super.marshall();
    }

    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        uid = popInt64();
        midArray = popInt64Array();
        svid = popShort();
        deviceType = popByte();
        direction = popByte();
        ackCount = popInt();
    }
}
