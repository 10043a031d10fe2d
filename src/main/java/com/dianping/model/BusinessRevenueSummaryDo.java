/*
 * Carries revenue summary figures, four strings and one int, that are either decoded from the
 * archive stream by member key or copied across an Android Parcel. DECODER creates an instance
 * only for its accepted token and returns null otherwise, and decode then assigns each field whose
 * key it recognizes. The Parcel path is positional, so the private constructor and writeToParcel
 * must keep the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BusinessRevenueSummaryDo implements  Parcelable, Decoding {

	public static final DecodingFactory<BusinessRevenueSummaryDo> DECODER = new DecodingFactory<BusinessRevenueSummaryDo>() {
		@Override
		public BusinessRevenueSummaryDo[] createArray(int size) {
			return (new BusinessRevenueSummaryDo[size]);
		}

		@Override
		public BusinessRevenueSummaryDo createInstance(int token) {
			if (token == 58662) {
				return new BusinessRevenueSummaryDo();
			} else {
				return null;
			}
		}

	};

	public static final Creator<BusinessRevenueSummaryDo> CREATOR = new Creator<BusinessRevenueSummaryDo>() {
		@Override
		public BusinessRevenueSummaryDo createFromParcel(Parcel in) {
			return new BusinessRevenueSummaryDo(in);
		}

		@Override
		public BusinessRevenueSummaryDo[] newArray(int size) {
			return (new BusinessRevenueSummaryDo[size]);
		}
	};

	/**
	 * 与上周相比
	 */
	public String compareLastWeek;

	/**
	 * 总核销/按人次数
	 */
	public int totalScanQuantity;

	/**
	 * 总销售金额
	 */
	public String totalSaleAmount;

	/**
	 * 总核销金额
	 */
	public String totalConsumeAmount;

	/**
	 * 核销金额
	 */
	public String consumeAmount;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		// Members may arrive in any order, because each one is matched by its key. Unknown members
		// are skipped, and a key of zero or below ends the loop. Fields whose keys never appear
		// keep their Java defaults: null for the strings and 0 for the count.
		while(true) {
			int hash16 = unarchiver.readMemberHash16();
			if (hash16 <= 0) {
				break;
			}
			switch(hash16) {
				case 7089: {
					this.totalConsumeAmount = unarchiver.readString();
					break;
				}
				case 10796: {
					this.totalScanQuantity = unarchiver.readInt();
					break;
				}
				case 22471: {
					this.totalSaleAmount = unarchiver.readString();
					break;
				}
				case 45307: {
					this.consumeAmount = unarchiver.readString();
					break;
				}
				case 45531: {
					this.compareLastWeek = unarchiver.readString();
					break;
				}
				default: {
					unarchiver.skipAnyObject();
					break;
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private BusinessRevenueSummaryDo(Parcel in) {
		super();
		// Reads fields in exactly the order writeToParcel writes them: compareLastWeek,
		// totalScanQuantity, totalSaleAmount, totalConsumeAmount, consumeAmount. Reordering only
		// one side would read a string where an int was written.
		this.compareLastWeek = in.readString();
		this.totalScanQuantity = in.readInt();
		this.totalSaleAmount = in.readString();
		this.totalConsumeAmount = in.readString();
		this.consumeAmount = in.readString();
	}

	public BusinessRevenueSummaryDo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.compareLastWeek);
		dest.writeInt(this.totalScanQuantity);
		dest.writeString(this.totalSaleAmount);
		dest.writeString(this.totalConsumeAmount);
		dest.writeString(this.consumeAmount);
	}
}
