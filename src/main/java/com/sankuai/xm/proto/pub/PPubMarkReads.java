/*
 * Sends a batch of mark-read records for one uid and deviceType, with each record held as a byte
 * array. marshall tags the packet with URI_PUB_MARK_READS and writes uid, deviceType and the array
 * of arrays. unmarshall reads them back in that order after super.unmarshall.
 */
package com.sankuai.xm.proto.pub;

import com.sankuai.xm.protobase.ProtoPacket;

import java.util.Arrays;

public class PPubMarkReads extends ProtoPacket {
	private long uid = 0;
	private byte deviceType = 0;
	private byte[][] markReads;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public byte[][] getMarkReads() {
		return markReads;
	}

	public void setMarkReads(byte[][] markReads) {
		this.markReads = markReads;
	}

	@Override
	public byte[] marshall() {
		setUri(ProtoPubIds.URI_PUB_MARK_READS);
		pushInt64(uid);
		pushByte(deviceType);
		pushBytesArray(markReads);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt64();
		deviceType = popByte();
		markReads = popBytesArray();
	}

	@Override
	public String toString() {
		// toString decodes each element as a PPubMarkRead so that the log shows its fields rather
		// than raw bytes. A null markReads prints as markReads=[], and two elements print as two
		// PPubMarkRead{...} entries.
		final PPubMarkRead[] itemPackets;

		if (markReads == null) {
			itemPackets = new PPubMarkRead[0];
		} else {
			itemPackets = new PPubMarkRead[markReads.length];

			for (int i = 0; i < markReads.length; i++) {
				PPubMarkRead itemPacket = new PPubMarkRead();
				itemPacket.unmarshall(markReads[i]);
				itemPackets[i] = itemPacket;
			}
		}

		final StringBuilder sb = new StringBuilder("PPubMarkReads{");
		sb.append("uid=").append(uid);
		sb.append(", deviceType=").append(deviceType);
		sb.append(", markReads=").append(Arrays.toString(itemPackets));
		sb.append('}');
		return sb.toString();
	}
}
