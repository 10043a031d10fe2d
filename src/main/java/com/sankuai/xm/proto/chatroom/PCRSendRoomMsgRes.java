/*
 * Holds the reply to a sent room message and moves it to and from bytes. marshall pushes msgUuid,
 * msgId, cts, rescode and deviceType in that order under a fixed URI, and unmarshall pops them in
 * that same order. The getters and setters only read and write the fields; nothing is checked.
 */
package com.sankuai.xm.proto.chatroom;

import com.sankuai.xm.protobase.ProtoPacket;

public class PCRSendRoomMsgRes extends ProtoPacket
{
    private String  msgUuid;
    private long    msgId;
    private long    cts;
    private int     rescode;
    private byte    deviceType;

    public long getCts() {
		return cts;
	}

	public void setCts(long cts) {
		this.cts = cts;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getMsgUuid() {
		return msgUuid;
	}

	public void setMsgUuid(String msgUuid) {
		this.msgUuid = msgUuid;
	}

	public int getRescode() {
		return rescode;
	}

	public void setRescode(int rescode) {
		this.rescode = rescode;
	}

	/**
	 * Wire order is string, long, long, int, byte. It differs in width per field, so a mismatch
	 * with unmarshall shifts every read that follows.
	 */
	@Override
    public byte []marshall(){
        setUri(27525122);
        pushString16(msgUuid);
        pushInt64(msgId);
        pushInt64(cts);
        pushInt(rescode);
        // deviceType takes one byte on the wire, so only values from -128 to 127 fit.
        pushByte(deviceType);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte []buf){
        super.unmarshall(buf);
        msgUuid = popString16();
        msgId =  popInt64();
        cts =  popInt64();
        rescode = popInt();
        deviceType = popByte();
    }
    
    @Override 
    public String toString(){
    	StringBuilder sb = new StringBuilder("PCRSendRoomMsgRes{");
        // msgUuid is wrapped in quotes, so a null prints as 'null' and an empty id prints as ''.
        sb.append("msgUuid='").append(msgUuid).append("'");
        sb.append(", msgId=").append(msgId);
        sb.append(", cts=").append(cts);
        sb.append(", rescode=").append(rescode);
        sb.append(", deviceType=").append(deviceType);
		sb.append('}');
		return sb.toString();
    }
}
