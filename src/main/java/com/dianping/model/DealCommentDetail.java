/*
 * Holds comment statistics: three int counts, price, average score and date strings, and a
 * DealCommentStarScore array. decode fills them from an Unarchiver stream keyed by 16-bit member
 * hashes and accepts members in any order. The Parcel path writes the three ints, then the array,
 * then the four strings, and the private constructor reads them in that exact order. Int fields
 * that never appear in the stream stay 0, and object fields stay null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealCommentDetail implements Parcelable, Decoding {

	public static final DecodingFactory<DealCommentDetail> DECODER = new DecodingFactory<DealCommentDetail>() {

		public DealCommentDetail[] createArray(int size) {
			return new DealCommentDetail[size];
		}

		public DealCommentDetail createInstance(int hashCode) {
			// Creates a DealCommentDetail only when passed 62045; any other value returns null.
			return hashCode == 62045 ? new DealCommentDetail() : null;
		}
	};

	public static final Parcelable.Creator<DealCommentDetail> CREATOR = new Parcelable.Creator<DealCommentDetail>() {

		public DealCommentDetail createFromParcel(Parcel source) {
			return new DealCommentDetail(source);
		}

		public DealCommentDetail[] newArray(int size) {
			return new DealCommentDetail[size];
		}

	};

	/**
	 * goodScoreAmount
	 */
	public int goodScoreAmount;

	/**
	 * badScoreAmount
	 */
	public int badScoreAmount;

	/**
	 * dealGroupShortTitle
	 */
	public String dealGroupShortTitle;

	/**
	 * scoreAmount
	 */
	public int scoreAmount;

	/**
	 * price
	 */
	public String price;

	/**
	 * avgScore
	 */
	public String avgScore;

	/**
	 * dealCommentStarScoreList
	 */
	public DealCommentStarScore[] dealCommentStarScoreList;

	/**
	 * saleBeginDate
	 */
	public String saleBeginDate;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Eight keys map to fields, and the loop stops at a zero or negative hash. Several hashes
		// match those DealGroupDo uses for the same-named members, for example 24015 for avgScore
		// and 59624 for saleBeginDate.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 17102:
				badScoreAmount = decoder.readInt();
				break;
			case 63235:
				dealGroupShortTitle = decoder.readString();
				break;
			case 62233:
				scoreAmount = decoder.readInt();
				break;
			case 50613:
				price = decoder.readString();
				break;
			case 24015:
				avgScore = decoder.readString();
				break;
			case 59624:
				saleBeginDate = decoder.readString();
				break;
			case 22977:
				goodScoreAmount = decoder.readInt();
				break;
			case 55667:
				// Elements are decoded through DealCommentStarScore.DECODER, which reads rate,
				// count and score per element.
				dealCommentStarScoreList = decoder.readArray(DealCommentStarScore.DECODER);
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel layout: badScoreAmount, goodScoreAmount, scoreAmount, the typed array, then
		// dealGroupShortTitle, avgScore, price, saleBeginDate. Any change here must be repeated in
		// the constructor.
		dest.writeInt(badScoreAmount);
		dest.writeInt(goodScoreAmount);
		dest.writeInt(scoreAmount);
		// A null array is written as length -1 and read back as null rather than as an empty
		// array.
		dest.writeTypedArray(dealCommentStarScoreList, flags);
		dest.writeString(dealGroupShortTitle);
		dest.writeString(avgScore);
		dest.writeString(price);
		dest.writeString(saleBeginDate);
	}

	public int describeContents() {
		return 0;
	}

	public DealCommentDetail() {

	}

	private DealCommentDetail(Parcel source) {
		// These reads must line up with writeToParcel one for one; reading a string where an int
		// was written would shift every later field.
		badScoreAmount = source.readInt();
		goodScoreAmount = source.readInt();
		scoreAmount = source.readInt();
		dealCommentStarScoreList = source.createTypedArray(DealCommentStarScore.CREATOR);
		dealGroupShortTitle = source.readString();
		avgScore = source.readString();
		price = source.readString();
		saleBeginDate = source.readString();
	}

}
