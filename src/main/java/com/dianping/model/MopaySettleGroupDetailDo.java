/*
 * Describes one settlement group row: shop and account identifiers, audit categories, order count,
 * total amount and a comment. Most of these are ints, while amounts are kept as preformatted
 * strings. It is the element type of MopaySettleGroupDetailRes.list, whose decoder and parcel
 * reader create rows through DECODER and CREATOR. Its eleven fields are written to and read from a
 * Parcel in the same order, and decode fills whatever subset of them the stream sends.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopaySettleGroupDetailDo implements Parcelable, Decoding {
	public static final DecodingFactory<MopaySettleGroupDetailDo> DECODER = new DecodingFactory<MopaySettleGroupDetailDo>() {
		public MopaySettleGroupDetailDo[] createArray(int size) {
			return new MopaySettleGroupDetailDo[size];
		}

		public MopaySettleGroupDetailDo createInstance(int type) {
			switch (type) {
			case 48979:
				return new MopaySettleGroupDetailDo();
			default:
				return null;
			}
		}
	};

	/**
	 * 账期分类
	 */
	public int auditType;

	/**
	 * 备注说明
	 */
	public String comment;

	/**
	 * 有无详情
	 */
	public boolean hasDetail;

	/**
	 * 总金额
	 */
	public String totalAmountStr;

	/**
	 * 账户名称
	 */
	public String shopName;

	/**
	 * 订单笔数
	 */
	public int orderQuantity;

	/**
	 * 商户Id
	 */
	public int shopId;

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

	/**
	 * 账期类型
	 */
	public int auditGroupType;

	public static final Parcelable.Creator<MopaySettleGroupDetailDo> CREATOR = new Parcelable.Creator<MopaySettleGroupDetailDo>() {
		public MopaySettleGroupDetailDo createFromParcel(Parcel in) {
			return new MopaySettleGroupDetailDo(in);
		}

		public MopaySettleGroupDetailDo[] newArray(int size) {
			return new MopaySettleGroupDetailDo[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		// Hashes 7649 and 11651 map to comment and shopName here, just as in MopayOrderDetailRes,
		// so one member key decodes into the same-named field across these models.
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			// Int fields that are never sent stay 0 and hasDetail stays false, so a zero shopId or
			// payPlanId looks the same as an absent one.
			switch (type) {
			case 7649:
				this.comment = decoder.readString();
				break;
			case 7759:
				this.orderQuantity = decoder.readInt();
				break;
			case 9831:
				this.auditGroupType = decoder.readInt();
				break;
			case 11651:
				this.shopName = decoder.readString();
				break;
			case 13383:
				this.isOld = decoder.readInt();
				break;
			case 19942:
				this.payPlanId = decoder.readInt();
				break;
			case 26690:
				this.totalAmountStr = decoder.readString();
				break;
			case 31070:
				this.shopId = decoder.readInt();
				break;
			case 38823:
				this.hasDetail = decoder.readBoolean();
				break;
			case 54915:
				this.accountId = decoder.readString();
				break;
			case 56165:
				this.auditType = decoder.readInt();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	/**
	 * The eleven writes follow the exact order the private constructor reads them. Adding a field
	 * to one list but not the other shifts every later read.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(auditType);
		out.writeString(comment);
		out.writeInt(hasDetail ? 1 : 0);
		out.writeString(totalAmountStr);
		out.writeString(shopName);
		out.writeInt(orderQuantity);
		out.writeInt(shopId);
		out.writeInt(isOld);
		out.writeInt(payPlanId);
		out.writeString(accountId);
		out.writeInt(auditGroupType);
	}

	public int describeContents() {
		return 0;
	}

	public MopaySettleGroupDetailDo() {}

	private MopaySettleGroupDetailDo(Parcel in) {
		auditType = in.readInt();
		comment = in.readString();
		hasDetail = in.readInt() == 1;
		totalAmountStr = in.readString();
		shopName = in.readString();
		orderQuantity = in.readInt();
		shopId = in.readInt();
		isOld = in.readInt();
		payPlanId = in.readInt();
		accountId = in.readString();
		auditGroupType = in.readInt();
	}
}
