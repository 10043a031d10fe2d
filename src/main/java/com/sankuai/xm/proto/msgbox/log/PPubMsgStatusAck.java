/*
 * Carries the same layout as PMsgStatusAck: uid, an array of message ids, svid, deviceType,
 * direction and ackCount. The only difference is that it is tagged with URI_PUB_MSG_ACK, so pub
 * acknowledgments are told apart from IM ones by the URI alone. The constructor sets that URI,
 * marshall sets it again before pushing the fields, and unmarshall pops them after
 * super.unmarshall.
 */
package com.sankuai.xm.proto.msgbox.log;

import com.sankuai.xm.protobase.ProtoPacket;

public class PPubMsgStatusAck extends ProtoPacket {
    private long uid = 0;					
    private long[] midArray;						
    private short svid = 0;					
    private byte deviceType = 0;			
    private byte direction = 0;				
    private int ackCount = 0;
    

    public PPubMsgStatusAck() {
        setUriOnly(MsgBoxLogURIs.URI_PUB_MSG_ACK);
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

    public byte[] marshall() {
        // Pushes uid first, then the id array, which carries its own length, then svid,
        // deviceType, direction and ackCount.
        setUri(MsgBoxLogURIs.URI_PUB_MSG_ACK);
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
        // The array length is read from the buffer, so the fields after it are located only if
        // popInt64Array consumes exactly what pushInt64Array wrote.
        midArray = popInt64Array();
 
        svid = popShort();
        deviceType = popByte();
        direction = popByte();
        ackCount = popInt();
        
    }

}
