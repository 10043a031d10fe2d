/*
 * Carries the query for a settlement group detail page: the page group type, the old-data flag,
 * the pay plan id and the account id. It decodes from an archive stream and travels through a
 * Parcel like the other models here. isOld, payPlanId and accountId use the same member hashes and
 * field names as MopaySettleGroupDetailDo, so a row and a request share those keys.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopaySettleGroupDetailReq implements Parcelable, Decoding {
	public static final DecodingFactory<MopaySettleGroupDetailReq> DECODER = new DecodingFactory<MopaySettleGroupDetailReq>() {
		public MopaySettleGroupDetailReq[] createArray(int size) {
			return new MopaySettleGroupDetailReq[size];
		}

		public MopaySettleGroupDetailReq createInstance(int type) {
			switch (type) {
			case 24225:
				return new MopaySettleGroupDetailReq();
			default:
				return null;
			}
		}
	};

	/**
	 * pageGroup的类型
	 */
	public int pageGroupType;

	/**
	 * 是否老数据
	 */
	public int isOld;

	/**
	 * 账期Id
	 */
	public int payPlanId;

	/**
	 * 账户Id
	 */
	public String accountId;

	public static final Parcelable.Creator<MopaySettleGroupDetailReq> CREATOR = new Parcelable.Creator<MopaySettleGroupDetailReq>() {
		public MopaySettleGroupDetailReq createFromParcel(Parcel in) {
			return new MopaySettleGroupDetailReq(in);
		}

		public MopaySettleGroupDetailReq[] newArray(int size) {
			return new MopaySettleGroupDetailReq[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 13383:
				this.isOld = decoder.readInt();
				break;
			case 19942:
				this.payPlanId = decoder.readInt();
				break;
			case 54915:
				this.accountId = decoder.readString();
				break;
			// 56103 is the only key unique to this class and fills pageGroupType; if it is not
			// sent, pageGroupType stays 0.
			case 56103:
				this.pageGroupType = decoder.readInt();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	/**
	 * Three ints and then one string are written. The constructor reads them back in that same
	 * order, so the order is part of the parcel format.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(pageGroupType);
		out.writeInt(isOld);
		out.writeInt(payPlanId);
		out.writeString(accountId);
	}

	public int describeContents() {
		return 0;
	}

	public MopaySettleGroupDetailReq() {}

	private MopaySettleGroupDetailReq(Parcel in) {
		pageGroupType = in.readInt();
		isOld = in.readInt();
		payPlanId = in.readInt();
		accountId = in.readString();
	}
}
