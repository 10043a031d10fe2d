/*
 * Holds one page of a paged order list: a title, an array of MopayOrderArrayDo entries, the index
 * where the next page starts, and an end flag. decode fills it from an archive stream and hands
 * each array element to MopayOrderArrayDo.DECODER. writeToParcel and the private constructor carry
 * the same four fields through a Parcel in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopayOrderListRes implements Parcelable, Decoding {
	public static final DecodingFactory<MopayOrderListRes> DECODER = new DecodingFactory<MopayOrderListRes>() {
		public MopayOrderListRes[] createArray(int size) {
			return new MopayOrderListRes[size];
		}

		public MopayOrderListRes createInstance(int type) {
			switch (type) {
			case 31047:
				return new MopayOrderListRes();
			default:
				return null;
			}
		}
	};

	/**
	 * 子标题
	 */
	public String title;

	/**
	 * 订单列表
	 */
	public MopayOrderArrayDo[] list;

	/**
	 * 下一页开始下标
	 */
	public int nextStartIndex;

	/**
	 * 列表是否加载结束
	 */
	public boolean isEnd;

	public static final Parcelable.Creator<MopayOrderListRes> CREATOR = new Parcelable.Creator<MopayOrderListRes>() {
		public MopayOrderListRes createFromParcel(Parcel in) {
			return new MopayOrderListRes(in);
		}

		public MopayOrderListRes[] newArray(int size) {
			return new MopayOrderListRes[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 3851:
				this.isEnd = decoder.readBoolean();
				break;
			case 9370:
				// The whole array is replaced on each read, and its elements are built by the
				// element type's own factory.
				this.list = decoder.readArray(MopayOrderArrayDo.DECODER);
				break;
			case 14057:
				this.title = decoder.readString();
				break;
			case 22275:
				this.nextStartIndex = decoder.readInt();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeTypedArray(list, flags);
		out.writeInt(nextStartIndex);
		// The boolean travels as an int, 1 for true and 0 for false. The constructor tests for 1,
		// so any other int reads back as false.
		out.writeInt(isEnd ? 1 : 0);
	}

	public int describeContents() {
		return 0;
	}

	public MopayOrderListRes() {}

	private MopayOrderListRes(Parcel in) {
		title = in.readString();
		list = in.createTypedArray(MopayOrderArrayDo.CREATOR);
		nextStartIndex = in.readInt();
		isEnd = in.readInt() == 1;
	}
}
