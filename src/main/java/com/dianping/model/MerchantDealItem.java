/*
 * Holds one deal item: ids, status codes, name, price text, an image address and three dates kept
 * as long values. DECODER creates an instance only for type id 3620. decode then reads member
 * hashes and sends each to a reader of the matching type (readInt, readString, readBoolean or
 * readDate), skipping unknown ones. writeToParcel and the private Parcel constructor mirror each
 * other value for value.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MerchantDealItem implements Parcelable, Decoding {
	public static final DecodingFactory<MerchantDealItem> DECODER = new DecodingFactory<MerchantDealItem>() {
		public MerchantDealItem[] createArray(int size) {
			return new MerchantDealItem[size];
		}

		public MerchantDealItem createInstance(int type) {
			if (type == 3620) {
				return new MerchantDealItem();
			}
			return null;
		}
	};

	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		// A non-positive hash ends the object; fields whose members never appear keep their
		// defaults of 0, false or null.
		while ((memberId = in.readMemberHash16()) > 0) {
			switch (memberId) {
			case 20987:
				this.processId = in.readInt();
				break;
			case 28306:
				this.dealGroupId = in.readInt();
				break;
			case 58975:
				this.publishStatus = in.readInt();
				break;
			case 9096:
				this.isDelay = in.readBoolean();
				break;
			case 39633:
				// readDate's result is stored in a long field. The Parcel code moves these fields
				// with writeLong and readLong, so their type must stay long.
				this.saleEndDate = in.readDate();
				break;
			case 5801:
				this.imageUrl = in.readString();
				break;
			case 63809:
				this.approveStatus = in.readInt();
				break;
			case 59624:
				this.saleBeginDate = in.readDate();
				break;
			case 55767:
				this.receiptEndDate = in.readDate();
				break;
			case 7029:
				this.dealName = in.readString();
				break;
			case 44291:
				this.retailPrice = in.readString();
				break;
			default:
				in.skipAnyObject();
			}
		}
	}

	public static final Creator<MerchantDealItem> CREATOR = new Creator<MerchantDealItem>() {
		public MerchantDealItem createFromParcel(Parcel in) {
			return new MerchantDealItem(in);
		}

		public MerchantDealItem[] newArray(int size) {
			return new MerchantDealItem[size];
		}
	};

	public int approveStatus;
	public int processId;
	public String retailPrice;
	public String imageUrl;
	public long saleBeginDate;
	public int publishStatus;
	public boolean isDelay;
	public int dealGroupId;
	public long receiptEndDate;
	public long saleEndDate;
	public String dealName;

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes eleven values in declaration order, with isDelay sent as the int 1 or 0. A new field
	 * must be added at the same position in the Parcel constructor, or every later read is
	 * shifted.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.approveStatus);
		dest.writeInt(this.processId);
		dest.writeString(this.retailPrice);
		dest.writeString(this.imageUrl);
		dest.writeLong(this.saleBeginDate);
		dest.writeInt(this.publishStatus);
		dest.writeInt(this.isDelay ? 1 : 0);
		dest.writeInt(this.dealGroupId);
		dest.writeLong(this.receiptEndDate);
		dest.writeLong(this.saleEndDate);
		dest.writeString(this.dealName);
	}

	public MerchantDealItem() {
	}

	private MerchantDealItem(Parcel in) {
		this.approveStatus = in.readInt();
		this.processId = in.readInt();
		this.retailPrice = in.readString();
		this.imageUrl = in.readString();
		this.saleBeginDate = in.readLong();
		this.publishStatus = in.readInt();
		this.isDelay = in.readInt() == 1;
		this.dealGroupId = in.readInt();
		this.receiptEndDate = in.readLong();
		this.saleEndDate = in.readLong();
		this.dealName = in.readString();
	}
}
