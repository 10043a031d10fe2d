/*
 * Holds one group's price, average score, short title and sale date strings, plus two ints,
 * dealGroupId and scoreAmount. decode sets them from an Unarchiver stream keyed by 16-bit member
 * hashes, in any order, skipping unknown keys. writeToParcel mixes ints and strings in a fixed
 * order, and the private constructor must read them back in that exact sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupDo implements Parcelable, Decoding {

	public static final DecodingFactory<DealGroupDo> DECODER = new DecodingFactory<DealGroupDo>() {

		public DealGroupDo[] createArray(int size) {
			return new DealGroupDo[size];
		}

		public DealGroupDo createInstance(int hashCode) {
			// Returns a new DealGroupDo only for 28258; any other value yields null.
			return hashCode == 28258 ? new DealGroupDo() : null;
		}
	};

	public static final Parcelable.Creator<DealGroupDo> CREATOR = new Parcelable.Creator<DealGroupDo>() {

		public DealGroupDo createFromParcel(Parcel source) {
			return new DealGroupDo(source);
		}

		public DealGroupDo[] newArray(int size) {
			return new DealGroupDo[size];
		}

	};

	/**
	 * price
	 */
	public String price;

	/**
	 * dealGroupId
	 */
	public int dealGroupId;

	/**
	 * avgScore
	 */
	public String avgScore;

	/**
	 * scoreAmount
	 */
	public int scoreAmount;

	/**
	 * dealGroupShortTitle
	 */
	public String dealGroupShortTitle;

	/**
	 * saleBeginDate
	 */
	public String saleBeginDate;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Reads until a hash of zero or less. Five of the six keys match the hashes
		// DealCommentDetail uses for the same-named fields; dealGroupId (28306) is unique to this
		// class.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 24015:
				avgScore = decoder.readString();
				break;
			case 50613:
				price = decoder.readString();
				break;
			case 62233:
				scoreAmount = decoder.readInt();
				break;
			case 28306:
				dealGroupId = decoder.readInt();
				break;
			case 63235:
				dealGroupShortTitle = decoder.readString();
				break;
			case 59624:
				saleBeginDate = decoder.readString();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: avgScore, scoreAmount, price, saleBeginDate, dealGroupShortTitle, dealGroupId.
		// Ints and strings alternate, so any reordering must be repeated in the constructor.
		dest.writeString(avgScore);
		dest.writeInt(scoreAmount);
		dest.writeString(price);
		dest.writeString(saleBeginDate);
		dest.writeString(dealGroupShortTitle);
		dest.writeInt(dealGroupId);
	}

	public int describeContents() {
		return 0;
	}

	public DealGroupDo() {

	}

	private DealGroupDo(Parcel source) {
		// Each read must match the type and position of the write. Reading an int where a string
		// was written would corrupt all later fields.
		avgScore = source.readString();
		scoreAmount = source.readInt();
		price = source.readString();
		saleBeginDate = source.readString();
		dealGroupShortTitle = source.readString();
		dealGroupId = source.readInt();
	}

}
