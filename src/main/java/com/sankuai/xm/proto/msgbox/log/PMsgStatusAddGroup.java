package com.sankuai.xm.proto.msgbox.log;

import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Group record for a newly added message, sent under URI_IM_MSG_ADD_GROUP.
 */
public class PMsgStatusAddGroup extends ProtoPacket {
	private long gid = 0;							
	private long[] uidArray;							
	private long mid = 0;							
	private short svid = 0;						
	private byte deviceType = 0;					
	private int addCount = 0;
	
	public PMsgStatusAddGroup() {
		setUriOnly(MsgBoxLogURIs.URI_IM_MSG_ADD_GROUP);
	}

	public long getGid() {
		return gid;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	public long[] getUidArray() {
		return uidArray;
	}
	public void setUidArray(long[] uidArray) {
		this.uidArray = uidArray;
	}
	public long getMid() {
		return mid;
	}
	public void setMid(long mid) {
		this.mid = mid;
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
	public int getAddCount() {
		return addCount;
	}
	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}
	
	/**
	 * The body is gid, uidArray (which carries its own length), mid, svid, deviceType and
	 * addCount, in this order.
	 */
	public byte[] marshall() {
		setUri(MsgBoxLogURIs.URI_IM_MSG_ADD_GROUP);
		pushInt64(gid);
		pushInt64Array(uidArray);
		pushInt64(mid);
		pushShort(svid);
		pushByte(deviceType);
		pushInt(addCount);
		return super.marshall();
	}

	/**
	 * This reads the same six fields, in the same order, as marshall writes them.
	 */
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		gid = popInt64();
		uidArray = popInt64Array();
		mid = popInt64();
		svid = popShort();
		deviceType = popByte();
		addCount = popInt();
	}
}
