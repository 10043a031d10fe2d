/*
 * Holds a page of ShopAccountShopInfo entries with the same paging fields as SettlementList, isEnd
 * and nextStartIndex. Elements are decoded through ShopAccountShopInfo.DECODER and parcelled
 * through its CREATOR, so this class handles only the two paging fields and the array wrapper.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopAccountShopInfoList implements Parcelable, Decoding {
	public static final DecodingFactory<ShopAccountShopInfoList> DECODER = new DecodingFactory<ShopAccountShopInfoList>() {
		@Override
		public ShopAccountShopInfoList[] createArray(int size) {
			return new ShopAccountShopInfoList[size];
		}

		@Override
		public ShopAccountShopInfoList createInstance(int hashcode) {
			// Returns an instance only for hash 12429, otherwise null.
			if (hashcode == 12429)
				return new ShopAccountShopInfoList();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<ShopAccountShopInfoList> CREATOR = new Parcelable.Creator<ShopAccountShopInfoList>() {
		@Override
		public ShopAccountShopInfoList createFromParcel(Parcel p) {
			return new ShopAccountShopInfoList(p);
		}

		@Override
		public ShopAccountShopInfoList[] newArray(int size) {
			return new ShopAccountShopInfoList[size];
		}
	};

	public boolean isEnd;
	public int nextStartIndex;
	public ShopAccountShopInfo[] list;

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
					list = unarchiver.readArray(ShopAccountShopInfo.DECODER);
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
		// The flag is written first and the index second, the reverse of SettlementList; the
		// private constructor follows this class's own order.
		dest.writeInt(isEnd ? 1 : 0);
		dest.writeInt(nextStartIndex);
		dest.writeTypedArray(list, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ShopAccountShopInfoList() {
	}

	private ShopAccountShopInfoList(Parcel p) {
		// Any int other than 1 reads as false; the typed array is null when a null list was
		// written.
		isEnd = (p.readInt() == 1) ? true : false;
		nextStartIndex = p.readInt();
		list = p.createTypedArray(ShopAccountShopInfo.CREATOR);
	}
}
