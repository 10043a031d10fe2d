/*
 * Holds an actionUrl, a title and a DashboardTopItem array, decoded from an Unarchiver stream by
 * 16-bit member hashes and copied through Android Parcels. The keyed decode accepts members in any
 * order. The Parcel path is order-bound: writeToParcel writes title, actionUrl and then the array,
 * and the private constructor reads back that same sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DashboardTop implements Parcelable, Decoding {

	public static final DecodingFactory<DashboardTop> DECODER = new DecodingFactory<DashboardTop>() {

		public DashboardTop[] createArray(int size) {
			return new DashboardTop[size];
		}

		public DashboardTop createInstance(int hashCode) {
			// Returns a new DashboardTop only for 29925; every other value yields null.
			return hashCode == 29925 ? new DashboardTop() : null;
		}
	};

	public static final Parcelable.Creator<DashboardTop> CREATOR = new Parcelable.Creator<DashboardTop>() {

		public DashboardTop createFromParcel(Parcel source) {
			return new DashboardTop(source);
		}

		public DashboardTop[] newArray(int size) {
			return new DashboardTop[size];
		}

	};

	/**
	 * actionUrl
	 */
	public String actionUrl;

	/**
	 * title
	 */
	public String title;

	/**
	 * list
	 */
	public DashboardTopItem[] itemList;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Stops at the first zero or negative hash. Unmatched keys go to skipAnyObject, and a
		// repeated key simply overwrites the earlier value.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 14458:
				actionUrl = decoder.readString();
				break;
			case 14057:
				title = decoder.readString();
				break;
			case 2167:
				// Each array element is built by DashboardTopItem.DECODER using that class's own
				// member hashes.
				itemList = decoder.readArray(DashboardTopItem.DECODER);
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order; the constructor must read title,
		// actionUrl and the array in exactly this sequence.
		dest.writeString(title);
		dest.writeString(actionUrl);
		dest.writeTypedArray(itemList, flags);
	}

	public int describeContents() {
		return 0;
	}

	public DashboardTop() {

	}

	private DashboardTop(Parcel source) {
		title = source.readString();
		actionUrl = source.readString();
		itemList = source.createTypedArray(DashboardTopItem.CREATOR);
	}

}
