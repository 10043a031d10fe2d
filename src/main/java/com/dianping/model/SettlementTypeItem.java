/*
 * Holds one settlement option nested inside SettlementItem, with a numeric type, a name, a
 * description and a checked flag. DECODER creates it for hash 10202, and decode fills it from
 * tagged members. CREATOR and writeToParcel move the same four fields across a Parcel in a fixed
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettlementTypeItem implements Parcelable, Decoding {
	public static final DecodingFactory<SettlementTypeItem> DECODER = new DecodingFactory<SettlementTypeItem>() {
		@Override
		public SettlementTypeItem[] createArray(int size) {
			return new SettlementTypeItem[size];
		}

		@Override
		public SettlementTypeItem createInstance(int hashcode) {
			if (hashcode == 10202)
				return new SettlementTypeItem();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<SettlementTypeItem> CREATOR = new Parcelable.Creator<SettlementTypeItem>() {
		@Override
		public SettlementTypeItem createFromParcel(Parcel p) {
			return new SettlementTypeItem(p);
		}

		@Override
		public SettlementTypeItem[] newArray(int size) {
			return new SettlementTypeItem[size];
		}
	};

	public int settlementType;
	public boolean isChecked;
	public String settlementDescription;
	public String settlementName;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// A result of zero or less marks the end of this object's members; every other value
			// selects one field below or is skipped.
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 11913:
					settlementType = unarchiver.readInt();
					break;

				case 47071:
					// isChecked is the only boolean here; across a Parcel it becomes the int 1 or
					// 0, written second.
					isChecked = unarchiver.readBoolean();
					break;

				case 55486:
					settlementDescription = unarchiver.readString();
					break;

				case 13779:
					settlementName = unarchiver.readString();
					break;

				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(settlementType);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeString(settlementDescription);
		dest.writeString(settlementName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public SettlementTypeItem() {
	}

	/**
	 * Field order must mirror writeToParcel: type, checked flag, description, name. Swapping the
	 * two string reads would silently exchange their values, since both are plain readString
	 * calls.
	 */
	private SettlementTypeItem(Parcel p) {
		settlementType = p.readInt();
		isChecked = (p.readInt() == 1) ? true : false;
		settlementDescription = p.readString();
		settlementName = p.readString();
	}
}
