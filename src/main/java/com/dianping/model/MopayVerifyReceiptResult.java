/*
 * Reports the outcome of verifying a receipt: a success flag, a message, the serial number and a
 * nested MOPayConsumeOrder, plus the edper string. decode reads the nested order through
 * MOPayConsumeOrder.DECODER. The parcel pair writes the order with writeParcelable and reads it
 * with readParcelable, before the four simple fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopayVerifyReceiptResult implements Parcelable, Decoding {
	public static final DecodingFactory<MopayVerifyReceiptResult> DECODER = new DecodingFactory<MopayVerifyReceiptResult>() {
		public MopayVerifyReceiptResult[] createArray(int size) {
			return new MopayVerifyReceiptResult[size];
		}

		public MopayVerifyReceiptResult createInstance(int type) {
			switch (type) {
			case 11120:
				return new MopayVerifyReceiptResult();
			default:
				return null;
			}
		}
	};

	/**
	 * 订单
	 */
	public MOPayConsumeOrder mopayConsumeOrder;

	/**
	 * 验证信息
	 */
	public String verifyMsg;

	/**
	 * 是否验证成功
	 */
	public boolean verifySuccess;

	/**
	 * 用户验证码
	 */
	public String serialNumber;

	public String edper;

	public static final Parcelable.Creator<MopayVerifyReceiptResult> CREATOR = new Parcelable.Creator<MopayVerifyReceiptResult>() {
		public MopayVerifyReceiptResult createFromParcel(Parcel in) {
			return new MopayVerifyReceiptResult(in);
		}

		public MopayVerifyReceiptResult[] newArray(int size) {
			return new MopayVerifyReceiptResult[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 29537:
				// The nested order is decoded as a whole object by its own factory; if this member
				// is absent, mopayConsumeOrder stays null.
				this.mopayConsumeOrder = decoder.readObject(MOPayConsumeOrder.DECODER);
				break;
			case 30725:
				this.edper = decoder.readString();
				break;
			case 31899:
				this.verifySuccess = decoder.readBoolean();
				break;
			case 55924:
				this.verifyMsg = decoder.readString();
				break;
			case 56500:
				this.serialNumber = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		// writeParcelable records the object's class name before its content, and readParcelable
		// needs that name to find the matching CREATOR. A null order is written as a null marker
		// and read back as null.
		out.writeParcelable(mopayConsumeOrder, flags);
		out.writeString(verifyMsg);
		out.writeInt(verifySuccess ? 1 : 0);
		out.writeString(serialNumber);
		out.writeString(edper);
	}

	public int describeContents() {
		return 0;
	}

	public MopayVerifyReceiptResult() {}

	private MopayVerifyReceiptResult(Parcel in) {
		// The cast relies on the value written at this position being a MOPayConsumeOrder.
		mopayConsumeOrder = (MOPayConsumeOrder) in.readParcelable(new SingleClassLoader(MOPayConsumeOrder.class));
		verifyMsg = in.readString();
		verifySuccess = in.readInt() == 1;
		serialNumber = in.readString();
		edper = in.readString();
	}
}
