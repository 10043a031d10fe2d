/*
 * Holds a DealCommentListItem array with an isEnd flag and a nextStartIndex, decoded from an
 * Unarchiver stream by 16-bit member hashes and copied through Android Parcels. Keyed decoding
 * skips unknown members and takes them in any order. The Parcel form writes the array, the flag as
 * an int, then the index, and the private constructor reads them in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 团购评论列表
 */
public class DealCommentList implements Parcelable, Decoding {

	public static final DecodingFactory<DealCommentList> DECODER = new DecodingFactory<DealCommentList>() {

		public DealCommentList[] createArray(int size) {
			return new DealCommentList[size];
		}

		public DealCommentList createInstance(int hashCode) {
			// Returns a new DealCommentList only for 2390, otherwise null.
			return hashCode == 2390 ? new DealCommentList() : null;
		}
	};

	public static final Parcelable.Creator<DealCommentList> CREATOR = new Parcelable.Creator<DealCommentList>() {

		public DealCommentList createFromParcel(Parcel source) {
			return new DealCommentList(source);
		}

		public DealCommentList[] newArray(int size) {
			return new DealCommentList[size];
		}

	};

	/**
	 * list
	 */
	public DealCommentListItem[] list;

	/**
	 * isEnd
	 */
	public boolean isEnd;

	/**
	 * nextStartIndex
	 */
	public int nextStartIndex;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Reading continues until readMemberHash16 gives zero or less. The hashes for isEnd (3851)
		// and nextStartIndex (22275) are the same ones DealDelayList uses.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 9370:
				// Each element is decoded by DealCommentListItem.DECODER.
				list = decoder.readArray(DealCommentListItem.DECODER);
				break;
			case 3851:
				isEnd = decoder.readBoolean();
				break;
			case 22275:
				nextStartIndex = decoder.readInt();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(list, flags);
		// The boolean is sent as 1 or 0, and the constructor treats only 1 as true.
		dest.writeInt(isEnd ? 1 : 0);
		dest.writeInt(nextStartIndex);
	}

	public int describeContents() {
		return 0;
	}

	public DealCommentList() {

	}

	private DealCommentList(Parcel source) {
		// The read order must mirror writeToParcel: array, flag, index. A null list round-trips as
		// null.
		list = source.createTypedArray(DealCommentListItem.CREATOR);
		isEnd = source.readInt() == 1;
		nextStartIndex = source.readInt();
	}

}
