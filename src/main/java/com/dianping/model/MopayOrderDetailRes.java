/*
 * Holds the detail of one payment order as nine string fields. The archive layer creates empty
 * instances through DECODER and then calls decode to fill them from a stream. CREATOR rebuilds
 * instances that writeToParcel flattened into a Parcel. The parcel write and read sequences must
 * list the fields in the same order, because a Parcel carries values only and no field names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopayOrderDetailRes implements Parcelable, Decoding {
	/**
	 * createInstance returns a fresh object only for type code 21223 and null for every other
	 * code, so a caller that passes the wrong code gets null rather than an exception.
	 */
	public static final DecodingFactory<MopayOrderDetailRes> DECODER = new DecodingFactory<MopayOrderDetailRes>() {
		public MopayOrderDetailRes[] createArray(int size) {
			return new MopayOrderDetailRes[size];
		}

		public MopayOrderDetailRes createInstance(int type) {
			switch (type) {
			case 21223:
				return new MopayOrderDetailRes();
			default:
				return null;
			}
		}
	};

	/**
	 * 备注
	 */
	public String comment;

	/**
	 * 订单流水号
	 */
	public String serialNumber;

	/**
	 * 原价
	 */
	public String originAmountStr;

	/**
	 * 交易时间
	 */
	public String tradeTimeStr;

	/**
	 * 商户名称
	 */
	public String shopName;

	/**
	 * 应结金额
	 */
	public String settleAmountStr;

	/**
	 * 服务费
	 */
	public String commissionAmountStr;

	/**
	 * 惠折扣
	 */
	public String huiAmountStr;

	/**
	 * 用户实付
	 */
	public String userPayAmountStr;

	public static final Parcelable.Creator<MopayOrderDetailRes> CREATOR = new Parcelable.Creator<MopayOrderDetailRes>() {
		public MopayOrderDetailRes createFromParcel(Parcel in) {
			return new MopayOrderDetailRes(in);
		}

		public MopayOrderDetailRes[] newArray(int size) {
			return new MopayOrderDetailRes[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		// Reads member hash and value pairs until the hash is zero or negative. If a hash appears
		// twice, the later value overwrites the earlier one, and members never sent keep null.
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 6447:
				this.tradeTimeStr = decoder.readString();
				break;
			case 7649:
				this.comment = decoder.readString();
				break;
			case 10520:
				this.originAmountStr = decoder.readString();
				break;
			case 11651:
				this.shopName = decoder.readString();
				break;
			case 36025:
				this.commissionAmountStr = decoder.readString();
				break;
			case 40056:
				this.settleAmountStr = decoder.readString();
				break;
			case 45765:
				this.userPayAmountStr = decoder.readString();
				break;
			case 47015:
				this.huiAmountStr = decoder.readString();
				break;
			case 56500:
				this.serialNumber = decoder.readString();
				break;
			// Unrecognized hashes go to skipAnyObject and the loop continues, so members this
			// class does not know still let decoding reach the end marker.
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(comment);
		out.writeString(serialNumber);
		out.writeString(originAmountStr);
		out.writeString(tradeTimeStr);
		out.writeString(shopName);
		out.writeString(settleAmountStr);
		out.writeString(commissionAmountStr);
		out.writeString(huiAmountStr);
		out.writeString(userPayAmountStr);
	}

	public int describeContents() {
		return 0;
	}

	public MopayOrderDetailRes() {}

	private MopayOrderDetailRes(Parcel in) {
		comment = in.readString();
		serialNumber = in.readString();
		originAmountStr = in.readString();
		tradeTimeStr = in.readString();
		shopName = in.readString();
		settleAmountStr = in.readString();
		commissionAmountStr = in.readString();
		huiAmountStr = in.readString();
		userPayAmountStr = in.readString();
	}
}
