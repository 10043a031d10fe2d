/*
 * Holds one page of SettlementItem entries plus paging state: nextStartIndex and an isEnd flag. It
 * is filled from an Unarchiver stream by decode or rebuilt from a Parcel. Each path uses the
 * element type's own DECODER or CREATOR for the list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettlementList implements Parcelable, Decoding {
	public static final DecodingFactory<SettlementList> DECODER = new DecodingFactory<SettlementList>() {
		@Override
		public SettlementList[] createArray(int size) {
			return new SettlementList[size];
		}

		@Override
		public SettlementList createInstance(int hashcode) {
			if (hashcode == 3873)
				return new SettlementList();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<SettlementList> CREATOR = new Parcelable.Creator<SettlementList>() {
		@Override
		public SettlementList createFromParcel(Parcel p) {
			return new SettlementList(p);
		}

		@Override
		public SettlementList[] newArray(int size) {
			return new SettlementList[size];
		}
	};

	public int nextStartIndex;
	public boolean isEnd;
	public SettlementItem[] list;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 3851:
					isEnd = unarchiver.readBoolean();
					break;

				case 9370:
					// Each array element is created and decoded through SettlementItem.DECODER, so
					// elements go through that class's hash check.
					list = unarchiver.readArray(SettlementItem.DECODER);
					break;

				case 22275:
					nextStartIndex = unarchiver.readInt();
					break;

				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nextStartIndex);
		// The boolean travels as an int, 1 for true and 0 for false; the Parcel constructor treats
		// only 1 as true.
		dest.writeInt(isEnd ? 1 : 0);
		dest.writeTypedArray(list, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public SettlementList() {
	}

	/**
	 * Reads in exactly the order writeToParcel wrote: index, flag, then the typed array. The array
	 * comes back null if a null list was written.
	 */
	private SettlementList(Parcel p) {
		nextStartIndex = p.readInt();
		isEnd = (p.readInt() == 1) ? true : false;
		list = p.createTypedArray(SettlementItem.CREATOR);
	}
}
