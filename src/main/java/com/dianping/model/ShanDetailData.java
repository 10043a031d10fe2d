/*
 * Holds a single record with a date string, an int customer amount, a double consume amount and an
 * int isRed value. It is decoded from tagged Unarchiver members or copied through a Parcel. The
 * private constructor reads the four fields back in the order writeToParcel wrote them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShanDetailData implements Parcelable, Decoding {
	public static final DecodingFactory<ShanDetailData> DECODER = new DecodingFactory<ShanDetailData>() {
		@Override
		public ShanDetailData[] createArray(int size) {
			return new ShanDetailData[size];
		}

		@Override
		public ShanDetailData createInstance(int hashcode) {
			if (hashcode == 32544)
				return new ShanDetailData();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<ShanDetailData> CREATOR = new Parcelable.Creator<ShanDetailData>() {
		@Override
		public ShanDetailData createFromParcel(Parcel p) {
			return new ShanDetailData(p);
		}

		@Override
		public ShanDetailData[] newArray(int size) {
			return new ShanDetailData[size];
		}
	};

	/**
	 * isRed is an int, not a boolean, and decode and the Parcel code both pass it through
	 * unchanged, so any integer value survives.
	 */
	public int isRed;
	public int customerAmt;
	public double consumeAmt;
	public String date;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 16093:
					isRed = unarchiver.readInt();
					break;

				case 19747:
					customerAmt = unarchiver.readInt();
					break;

				case 25582:
					date = unarchiver.readString();
					break;

				case 64676:
					consumeAmt = unarchiver.readDouble();
					break;

				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isRed);
		dest.writeInt(customerAmt);
		// consumeAmt is written as a double between two ints and a string; the reader must call
		// readDouble at the same position or every later field shifts.
		dest.writeDouble(consumeAmt);
		dest.writeString(date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ShanDetailData() {
	}

	private ShanDetailData(Parcel p) {
		isRed = p.readInt();
		customerAmt = p.readInt();
		consumeAmt = p.readDouble();
		date = p.readString();
	}
}
