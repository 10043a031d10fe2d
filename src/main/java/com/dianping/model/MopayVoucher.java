/*
 * Describes a purchased voucher: its coupon codes, how many coupons one purchase buys, its title,
 * face value, verification info and a detail url. decode reads the codes with readStringArray and
 * the rest as single values. The parcel pair carries the same six fields in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopayVoucher implements Parcelable, Decoding {
	public static final DecodingFactory<MopayVoucher> DECODER = new DecodingFactory<MopayVoucher>() {
		public MopayVoucher[] createArray(int size) {
			return new MopayVoucher[size];
		}

		public MopayVoucher createInstance(int type) {
			switch (type) {
			case 47199:
				return new MopayVoucher();
			default:
				return null;
			}
		}
	};

	/**
	 * 商家验证密码
	 */
	public String verifyInfo;

	/**
	 * 详情的url
	 */
	public String detailUrl;

	/**
	 * 凭证码
	 */
	public String[] couponCode;

	/**
	 * 每次买几张券
	 */
	public int couponCount;

	/**
	 * 券的标题
	 */
	public String title;

	/**
	 * 面值
	 */
	public String denomination;

	public static final Parcelable.Creator<MopayVoucher> CREATOR = new Parcelable.Creator<MopayVoucher>() {
		public MopayVoucher createFromParcel(Parcel in) {
			return new MopayVoucher(in);
		}

		public MopayVoucher[] newArray(int size) {
			return new MopayVoucher[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 9961:
				this.detailUrl = decoder.readString();
				break;
			case 14057:
				this.title = decoder.readString();
				break;
			case 20784:
				this.denomination = decoder.readString();
				break;
			case 25053:
				this.verifyInfo = decoder.readString();
				break;
			case 36995:
				// couponCount stays 0 when this member is not sent.
				this.couponCount = decoder.readInt();
				break;
			case 51315:
				// The codes array is taken whole from the stream, and nothing here ties its length
				// to couponCount.
				this.couponCode = decoder.readStringArray();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(verifyInfo);
		out.writeString(detailUrl);
		// writeStringArray and createStringArray keep a null array null and preserve element
		// order, so couponCode round-trips as it was decoded.
		out.writeStringArray(couponCode);
		out.writeInt(couponCount);
		out.writeString(title);
		out.writeString(denomination);
	}

	public int describeContents() {
		return 0;
	}

	public MopayVoucher() {}

	private MopayVoucher(Parcel in) {
		verifyInfo = in.readString();
		detailUrl = in.readString();
		couponCode = in.createStringArray();
		couponCount = in.readInt();
		title = in.readString();
		denomination = in.readString();
	}
}
