/*
 * Holds a DashBoardItem array and three strings, filled in two ways: decode reads them from an
 * Unarchiver stream keyed by 16-bit member hashes, and the private constructor reads them back
 * from an Android Parcel. Keyed decoding accepts members in any order. The Parcel path depends on
 * strict order: writeToParcel writes the array, actionUrl, value and title, and the constructor
 * must read them in exactly that sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DashBorad implements Parcelable, Decoding {

	public static final DecodingFactory<DashBorad> DECODER = new DecodingFactory<DashBorad>() {

		public DashBorad[] createArray(int size) {
			return new DashBorad[size];
		}

		public DashBorad createInstance(int hashCode) {
			// Builds an instance for the value 28460 only; createInstance(28460) returns a new
			// DashBorad, while any other value, such as 1, returns null.
			return hashCode == 28460 ? new DashBorad() : null;
		}
	};

	public static final Parcelable.Creator<DashBorad> CREATOR = new Parcelable.Creator<DashBorad>() {

		public DashBorad createFromParcel(Parcel source) {
			return new DashBorad(source);
		}

		public DashBorad[] newArray(int size) {
			return new DashBorad[size];
		}

	};

	/**
	 * list
	 */
	public DashBoardItem[] itemList;

	/**
	 * actionUrl
	 */
	public String actionUrl;

	/**
	 * value
	 */
	public String value;

	/**
	 * title
	 */
	public String title;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Reads member hashes until one is zero or negative. Each matched key reads that member's
		// value; keys with no field go to skipAnyObject before the next hash is read.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 2167:
				// Each element is decoded through DashBoardItem.DECODER, so element members follow
				// that class's own hashes.
				itemList = decoder.readArray(DashBoardItem.DECODER);
				break;
			case 14458:
				actionUrl = decoder.readString();
				break;
			case 42424:
				value = decoder.readString();
				break;
			case 14057:
				title = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null itemList is written as length -1 and createTypedArray returns null for it, so
		// null and empty arrays stay distinct after the round trip.
		dest.writeTypedArray(itemList, flags);
		dest.writeString(actionUrl);
		dest.writeString(value);
		dest.writeString(title);
	}

	public int describeContents() {
		return 0;
	}

	public DashBorad() {

	}

	private DashBorad(Parcel source) {
		// The read order must mirror writeToParcel; swapping two string reads would silently move
		// one value into another field.
		itemList = source.createTypedArray(DashBoardItem.CREATOR);
		actionUrl = source.readString();
		value = source.readString();
		title = source.readString();
	}

}
