/*
 * Holds one page of settlement group rows with a next start index and an end flag, the same paging
 * shape as MopayOrderListRes but without a title. Both decode and the parcel pair build the
 * elements through MopaySettleGroupDetailDo, using its DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopaySettleGroupDetailRes implements Parcelable, Decoding {
	public static final DecodingFactory<MopaySettleGroupDetailRes> DECODER = new DecodingFactory<MopaySettleGroupDetailRes>() {
		public MopaySettleGroupDetailRes[] createArray(int size) {
			return new MopaySettleGroupDetailRes[size];
		}

		public MopaySettleGroupDetailRes createInstance(int type) {
			switch (type) {
			case 24287:
				return new MopaySettleGroupDetailRes();
			default:
				return null;
			}
		}
	};

	/**
	 * 商户账期分组详细列表
	 */
	public MopaySettleGroupDetailDo[] list;

	/**
	 * 下一页开始下标
	 */
	public int nextStartIndex;

	/**
	 * 列表是否加载结束
	 */
	public boolean isEnd;

	public static final Parcelable.Creator<MopaySettleGroupDetailRes> CREATOR = new Parcelable.Creator<MopaySettleGroupDetailRes>() {
		public MopaySettleGroupDetailRes createFromParcel(Parcel in) {
			return new MopaySettleGroupDetailRes(in);
		}

		public MopaySettleGroupDetailRes[] newArray(int size) {
			return new MopaySettleGroupDetailRes[size];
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
				// This uses the same list hash as MopayOrderListRes. Which element type gets built
				// depends only on the DECODER passed here.
				this.list = decoder.readArray(MopaySettleGroupDetailDo.DECODER);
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
		// writeTypedArray and createTypedArray carry a null list as null and a filled list element
		// by element, passing flags on to each element's writeToParcel.
		out.writeTypedArray(list, flags);
		out.writeInt(nextStartIndex);
		out.writeInt(isEnd ? 1 : 0);
	}

	public int describeContents() {
		return 0;
	}

	public MopaySettleGroupDetailRes() {}

	private MopaySettleGroupDetailRes(Parcel in) {
		list = in.createTypedArray(MopaySettleGroupDetailDo.CREATOR);
		nextStartIndex = in.readInt();
		isEnd = in.readInt() == 1;
	}
}
