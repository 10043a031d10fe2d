/*
 * Extends ResultList and holds paging-style values: recordCount, startIndex, isEnd,
 * nextStartIndex, emptyMsg and queryID. decode reads these six members from an Unarchiver stream
 * keyed by 16-bit member hashes, in any order. writeToParcel writes four ints (the boolean as 1 or
 * 0) followed by two strings, and the private constructor reads that same sequence back.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 团购延单申请记录
 */
public class DealDelayList extends ResultList {

	public static final DecodingFactory<DealDelayList> DECODER = new DecodingFactory<DealDelayList>() {

		public DealDelayList[] createArray(int size) {
			return new DealDelayList[size];
		}

		public DealDelayList createInstance(int hashCode) {
			// Returns a new DealDelayList only for 51562; every other value yields null.
			return hashCode == 51562 ? new DealDelayList() : null;
		}
	};

	public static final Parcelable.Creator<DealDelayList> CREATOR = new Parcelable.Creator<DealDelayList>() {

		public DealDelayList createFromParcel(Parcel source) {
			return new DealDelayList(source);
		}

		public DealDelayList[] newArray(int size) {
			return new DealDelayList[size];
		}

	};

	/**
	 * recordCount
	 */
	public int recordCount;

	/**
	 * startIndex
	 */
	public int startIndex;

	/**
	 * isEnd
	 */
	public boolean isEnd;

	/**
	 * nextStartIndex
	 */
	public int nextStartIndex;

	/**
	 * emptyMsg
	 */
	public String emptyMsg;

	/**
	 * queryID
	 */
	public String queryID;

	public void decode(Unarchiver decoder) throws ArchiveException {
		// Stops at a zero or negative hash. Each of the six known keys sets one field, and any
		// other key goes to skipAnyObject. isEnd and nextStartIndex use the same hashes as in
		// DealCommentList.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 6013:
				recordCount = decoder.readInt();
				break;
			case 43620:
				startIndex = decoder.readInt();
				break;
			case 3851:
				isEnd = decoder.readBoolean();
				break;
			case 22275:
				nextStartIndex = decoder.readInt();
				break;
			case 42085:
				emptyMsg = decoder.readString();
				break;
			case 11655:
				queryID = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(recordCount);
		dest.writeInt(startIndex);
		// Written as 1 or 0. The constructor compares with 1, so only 1 restores true.
		dest.writeInt(isEnd ? 1 : 0);
		dest.writeInt(nextStartIndex);
		dest.writeString(emptyMsg);
		dest.writeString(queryID);
	}

	public int describeContents() {
		return 0;
	}

	public DealDelayList() {

	}

	private DealDelayList(Parcel source) {
		// The read order must mirror writeToParcel: recordCount, startIndex, isEnd,
		// nextStartIndex, emptyMsg, queryID.
		recordCount = source.readInt();
		startIndex = source.readInt();
		isEnd = source.readInt() == 1;
		nextStartIndex = source.readInt();
		emptyMsg = source.readString();
		queryID = source.readString();
	}

}
