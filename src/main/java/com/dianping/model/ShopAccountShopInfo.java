/*
 * Describes one shop under an account: account id, account and shop names, phone number, inter
 * code, user type text and an int array of modules. decode fills these fields from tagged
 * Unarchiver members. The Parcel pair copies all seven in the fixed order of the field
 * declarations.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopAccountShopInfo implements Parcelable, Decoding {
	public static final DecodingFactory<ShopAccountShopInfo> DECODER = new DecodingFactory<ShopAccountShopInfo>() {
		@Override
		public ShopAccountShopInfo[] createArray(int size) {
			return new ShopAccountShopInfo[size];
		}

		@Override
		public ShopAccountShopInfo createInstance(int hashcode) {
			if (hashcode == 17765)
				return new ShopAccountShopInfo();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<ShopAccountShopInfo> CREATOR = new Parcelable.Creator<ShopAccountShopInfo>() {
		@Override
		public ShopAccountShopInfo createFromParcel(Parcel p) {
			return new ShopAccountShopInfo(p);
		}

		@Override
		public ShopAccountShopInfo[] newArray(int size) {
			return new ShopAccountShopInfo[size];
		}
	};

	public String interCode;
	/**
	 * Held as a String here, read with readString from member 52175.
	 */
	public String shopAccountId;
	public String phoneNo;
	/**
	 * This is the only non-string field; writeIntArray writes it and createIntArray rebuilds it,
	 * and a null array comes back as null.
	 */
	public int[] modules;
	public String userTypeStr;
	public String accountName;
	public String shopName;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// The loop ends at a hash of zero or less. Unknown members are skipped, and the seven
			// cases may arrive in any order.
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 4870:
					modules = unarchiver.readIntArray();
					break;

				case 52175:
					shopAccountId = unarchiver.readString();
					break;

				case 11651:
					shopName = unarchiver.readString();
					break;

				case 19870:
					interCode = unarchiver.readString();
					break;

				case 1045:
					phoneNo = unarchiver.readString();
					break;

				case 8382:
					userTypeStr = unarchiver.readString();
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
		dest.writeString(interCode);
		dest.writeString(shopAccountId);
		dest.writeString(phoneNo);
		dest.writeIntArray(modules);
		dest.writeString(userTypeStr);
		dest.writeString(accountName);
		dest.writeString(shopName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ShopAccountShopInfo() {
	}

	/**
	 * Six strings and one int array must be read in the exact write order. Since most of them are
	 * strings, a misordered read would not fail but would put values into the wrong fields.
	 */
	private ShopAccountShopInfo(Parcel p) {
		interCode = p.readString();
		shopAccountId = p.readString();
		phoneNo = p.readString();
        modules = p.createIntArray();
		userTypeStr = p.readString();
		accountName = p.readString();
		shopName = p.readString();
	}
}
