/*
 * Holds a name, a value string and an isMoney flag, read from an Unarchiver stream by 16-bit
 * member hashes and copied through Android Parcels. The keyed decode ignores member order and
 * skips unknown keys. The Parcel form is positional: isMoney is written first as an int, then
 * value, then name, and the private constructor must read them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DashboardTopItem implements Parcelable, Decoding {

	public static final DecodingFactory<DashboardTopItem> DECODER = new DecodingFactory<DashboardTopItem>() {

		public DashboardTopItem[] createArray(int size) {
			return new DashboardTopItem[size];
		}

		public DashboardTopItem createInstance(int hashCode) {
			// Produces a DashboardTopItem only for 48538; every other value gives null.
			return hashCode == 48538 ? new DashboardTopItem() : null;
		}
	};

	public static final Parcelable.Creator<DashboardTopItem> CREATOR = new Parcelable.Creator<DashboardTopItem>() {

		public DashboardTopItem createFromParcel(Parcel source) {
			return new DashboardTopItem(source);
		}

		public DashboardTopItem[] newArray(int size) {
			return new DashboardTopItem[size];
		}

	};

	/**
	 * name
	 */
	public String name;

	/**
	 * isMoney
	 */
	public boolean isMoney;

	/**
	 * value
	 */
	public String value;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// The loop ends when readMemberHash16 returns zero or less. isMoney keeps its default
		// false if its key never appears.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 61071:
				name = decoder.readString();
				break;
			case 42424:
				value = decoder.readString();
				break;
			case 48067:
				isMoney = decoder.readBoolean();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag is stored as 1 or 0. The constructor treats only 1 as true, so any other int
		// read at this position becomes false.
		dest.writeInt(isMoney ? 1 : 0);
		dest.writeString(value);
		dest.writeString(name);
	}

	public int describeContents() {
		return 0;
	}

	public DashboardTopItem() {

	}

	private DashboardTopItem(Parcel source) {
		// The order of these reads must stay identical to writeToParcel: the int flag comes first,
		// then value, then name.
		isMoney = source.readInt() == 1;
		value = source.readString();
		name = source.readString();
	}

}
