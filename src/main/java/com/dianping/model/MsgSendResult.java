/*
 * Wraps a single boolean result of sending a message, decoded from key 9615 and parcelled as one
 * int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MsgSendResult implements Parcelable, Decoding {
	public static final DecodingFactory<MsgSendResult> DECODER = new DecodingFactory<MsgSendResult>() {
		public MsgSendResult[] createArray(int size) {
			return new MsgSendResult[size];
		}

		public MsgSendResult createInstance(int type) {
			switch (type) {
			case 28522:
				return new MsgSendResult();
			default:
				return null;
			}
		}
	};

	/**
	 * 返回结果：true/false
	 */
	public boolean result;

	public static final Parcelable.Creator<MsgSendResult> CREATOR = new Parcelable.Creator<MsgSendResult>() {
		public MsgSendResult createFromParcel(Parcel in) {
			return new MsgSendResult(in);
		}

		public MsgSendResult[] newArray(int size) {
			return new MsgSendResult[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int type = decoder.readMemberHash16();
			// Reading does not stop once result is set. The loop runs until the hash is zero or
			// negative and hands every other member to skipAnyObject.
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 9615:
				this.result = decoder.readBoolean();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		// true is written as 1 and false as 0. The constructor treats only 1 as true, so any other
		// stored value reads back as false.
		out.writeInt(result ? 1 : 0);
	}

	public int describeContents() {
		return 0;
	}

	public MsgSendResult() {}

	private MsgSendResult(Parcel in) {
		result = in.readInt() == 1;
	}
}
