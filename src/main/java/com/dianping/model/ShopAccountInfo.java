/*
 * Pairs a shop account id with an account name. DECODER produces an empty instance only for hash
 * 61519, and decode then fills the two fields from tagged members. writeToParcel and the private
 * constructor copy them in id-then-name order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopAccountInfo implements Parcelable, Decoding {
	public static final DecodingFactory<ShopAccountInfo> DECODER = new DecodingFactory<ShopAccountInfo>() {
		@Override
		public ShopAccountInfo[] createArray(int size) {
			return new ShopAccountInfo[size];
		}

		@Override
		public ShopAccountInfo createInstance(int hashcode) {
			if (hashcode == 61519)
				return new ShopAccountInfo();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<ShopAccountInfo> CREATOR = new Parcelable.Creator<ShopAccountInfo>() {
		@Override
		public ShopAccountInfo createFromParcel(Parcel p) {
			return new ShopAccountInfo(p);
		}

		@Override
		public ShopAccountInfo[] newArray(int size) {
			return new ShopAccountInfo[size];
		}
	};

	public int shopAccountId;
	public String accountName;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// Members are read until the hash is zero or less. Unmatched hashes are skipped, so a
			// stream with extra members still decodes. Missing members leave shopAccountId at 0
			// and accountName null.
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 52175:
					shopAccountId = unarchiver.readInt();
					break;

				case 54591:
					accountName = unarchiver.readString();
					break;

				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(shopAccountId);
		dest.writeString(accountName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ShopAccountInfo() {
	}

	/**
	 * Reads the int before the string, matching writeToParcel.
	 */
	private ShopAccountInfo(Parcel p) {
		shopAccountId = p.readInt();
		accountName = p.readString();
	}
}
