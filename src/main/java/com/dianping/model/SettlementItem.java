/*
 * Holds one product's settlement entry: a product name, a product type and the nested
 * SettlementTypeItem options. An Unarchiver builds it by calling DECODER.createInstance and then
 * decode. Android's Parcel mechanism builds it through CREATOR, which calls the private Parcel
 * constructor. writeToParcel and that constructor must keep the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettlementItem implements Parcelable, Decoding {
	public static final DecodingFactory<SettlementItem> DECODER = new DecodingFactory<SettlementItem>() {
		@Override
		public SettlementItem[] createArray(int size) {
			return new SettlementItem[size];
		}

		@Override
		public SettlementItem createInstance(int hashcode) {
			// Only hash 13657 yields an instance; any other value returns null, so the caller gets
			// no object for a mismatched type.
			if (hashcode == 13657)
				return new SettlementItem();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<SettlementItem> CREATOR = new Parcelable.Creator<SettlementItem>() {
		@Override
		public SettlementItem createFromParcel(Parcel p) {
			return new SettlementItem(p);
		}

		@Override
		public SettlementItem[] newArray(int size) {
			return new SettlementItem[size];
		}
	};

	public SettlementTypeItem[] settlementTypeList;
	public String productName;
	public int productType;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		// Reads tagged members until readMemberHash16 returns zero or less. Unknown tags are
		// skipped with skipAnyObject so that later members stay aligned. Members absent from the
		// stream keep their defaults.
		while (true) {
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 4460:
					settlementTypeList = unarchiver.readArray(SettlementTypeItem.DECODER);
					break;

				case 22916:
					productName = unarchiver.readString();
					break;

				case 25128:
					productType = unarchiver.readInt();
					break;

				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(settlementTypeList, flags);
		dest.writeString(productName);
		dest.writeInt(productType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public SettlementItem() {
	}

	private SettlementItem(Parcel p) {
		settlementTypeList = p.createTypedArray(SettlementTypeItem.CREATOR);
		productName = p.readString();
		productType = p.readInt();
	}
}
