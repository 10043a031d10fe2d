/*
 * Encodes and decodes a chat-list update record. The constructor tags the packet with
 * URI_CHATLIST_UPDATE, and callers fill the six fields through the setters. marshall sets the URI
 * again, pushes the fields and returns the bytes built by super.marshall. unmarshall lets
 * super.unmarshall take the buffer first, then pops the fields back.
 */
package com.sankuai.xm.proto.msgbox.log;

import com.sankuai.xm.protobase.ProtoPacket;

public class PMsgChatListUpdate extends ProtoPacket {
	private long uid = 0;					
	private long buddyUid = 0;
	private long mid = 0;
	private long cts = 0;
	private short svid = 0;					
	private byte operation = 0;
	
	public PMsgChatListUpdate() {
		setUriOnly(MsgBoxLogURIs.URI_CHATLIST_UPDATE);
	}
	
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getBuddyUid() {
		return buddyUid;
	}
	public void setBuddyUid(long buddyUid) {
		this.buddyUid = buddyUid;
	}
	public long getMid() {
		return mid;
	}
	public void setMid(long mid) {
		this.mid = mid;
	}
	public long getCts() {
		return cts;
	}
	public void setCts(long cts) {
		this.cts = cts;
	}
	public short getSvid() {
		return svid;
	}
	public void setSvid(short svid) {
		this.svid = svid;
	}
	public byte getOperation() {
		return operation;
	}
	public void setOperation(byte operation) {
		this.operation = operation;
	}
	
	/**
	 * Field order is the wire layout: uid, buddyUid, mid and cts as four 64-bit values, then svid
	 * as a short and operation as a byte. unmarshall must pop in this same order, so a new field
	 * has to go at the same position in both methods.
	 */
	public byte[] marshall() {
		setUri(MsgBoxLogURIs.URI_CHATLIST_UPDATE);
		pushInt64(uid);
		pushInt64(buddyUid);
		pushInt64(mid);
		pushInt64(cts);
		pushShort(svid);
		pushByte(operation);
		return super.marshall();
	}

	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt64();
		buddyUid = popInt64();
		mid = popInt64();
		cts = popInt64();
		svid = popShort();
		operation = popByte();
	}
}
