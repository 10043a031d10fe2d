/*
 * Groups three nested objects, a DealGroupHistoryDoList, a DealGroupSaleDo and a
 * DealGroupRevenueDoList. decode reads each one from an Unarchiver stream through that class's
 * DECODER, selected by a 16-bit member hash. For Parcels, each object is written with
 * writeParcelable in the order revenue, sale, history. The private constructor reads them back in
 * the same order, passing a SingleClassLoader built from each expected class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupDetailDo implements Parcelable, Decoding {

	public static final DecodingFactory<DealGroupDetailDo> DECODER = new DecodingFactory<DealGroupDetailDo>() {

		public DealGroupDetailDo[] createArray(int size) {
			return new DealGroupDetailDo[size];
		}

		public DealGroupDetailDo createInstance(int hashCode) {
			// Creates a DealGroupDetailDo only for 5811; any other value returns null.
			return hashCode == 5811 ? new DealGroupDetailDo() : null;
		}
	};

	public static final Parcelable.Creator<DealGroupDetailDo> CREATOR = new Parcelable.Creator<DealGroupDetailDo>() {

		public DealGroupDetailDo createFromParcel(Parcel source) {
			return new DealGroupDetailDo(source);
		}

		public DealGroupDetailDo[] newArray(int size) {
			return new DealGroupDetailDo[size];
		}

	};

	/**
	 * dealGroupHistoryList
	 */
	public DealGroupHistoryDoList dealGroupHistoryList;

	/**
	 * dealGroupSaleDo
	 */
	public DealGroupSaleDo dealGroupSaleDo;

	/**
	 * dealGroupRevenueList
	 */
	public DealGroupRevenueDoList dealGroupRevenueList;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// The loop ends at a zero or negative hash. Each matched key reads a whole nested object
		// via readObject with the member's DECODER, and keys with no field go to skipAnyObject.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 16266:
				dealGroupHistoryList = decoder.readObject(DealGroupHistoryDoList.DECODER);
				break;
			case 27288:
				dealGroupSaleDo = decoder.readObject(DealGroupSaleDo.DECODER);
				break;
			case 61054:
				dealGroupRevenueList = decoder.readObject(DealGroupRevenueDoList.DECODER);
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records each object with its class name, and a null field is written as
		// null. The Parcel order here is the reverse of the decode cases.
		dest.writeParcelable(dealGroupRevenueList, flags);
		dest.writeParcelable(dealGroupSaleDo, flags);
		dest.writeParcelable(dealGroupHistoryList, flags);
	}

	public int describeContents() {
		return 0;
	}

	public DealGroupDetailDo() {

	}

	private DealGroupDetailDo(Parcel source) {
		// Each read must consume the object written at the same position; reading history first
		// would misread the revenue entry.
		dealGroupRevenueList = source.readParcelable(new SingleClassLoader(DealGroupRevenueDoList.class));
		dealGroupSaleDo = source.readParcelable(new SingleClassLoader(DealGroupSaleDo.class));
		dealGroupHistoryList = source.readParcelable(new SingleClassLoader(DealGroupHistoryDoList.class));
	}

}
