/*
 * Holds three ints, rate, count and score, decoded from an Unarchiver stream by 16-bit member
 * hashes and copied through Android Parcels. decode fills whichever keys appear and skips the
 * rest, leaving missing ints at 0. The Parcel form is three ints in the order rate, count, score,
 * and the private constructor reads them in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealCommentStarScore implements Parcelable, Decoding {

	public static final DecodingFactory<DealCommentStarScore> DECODER = new DecodingFactory<DealCommentStarScore>() {

		public DealCommentStarScore[] createArray(int size) {
			return new DealCommentStarScore[size];
		}

		public DealCommentStarScore createInstance(int hashCode) {
			// Produces a DealCommentStarScore only for 58979; any other value returns null.
			return hashCode == 58979 ? new DealCommentStarScore() : null;
		}
	};

	public static final Parcelable.Creator<DealCommentStarScore> CREATOR = new Parcelable.Creator<DealCommentStarScore>() {

		public DealCommentStarScore createFromParcel(Parcel source) {
			return new DealCommentStarScore(source);
		}

		public DealCommentStarScore[] newArray(int size) {
			return new DealCommentStarScore[size];
		}

	};

	/**
	 * rate
	 */
	public int rate;

	/**
	 * count
	 */
	public int count;

	/**
	 * score
	 */
	public int score;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Loops until a zero or negative hash; 49446, 25355 and 19122 select rate, count and
		// score.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 49446:
				rate = decoder.readInt();
				break;
			case 25355:
				count = decoder.readInt();
				break;
			case 19122:
				score = decoder.readInt();
				break;
			default:
				decoder.skipAnyObject();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All three fields are ints, so a change in this order would not fail loudly. It would
		// only swap values, which makes keeping the constructor in step essential.
		dest.writeInt(rate);
		dest.writeInt(count);
		dest.writeInt(score);
	}

	public int describeContents() {
		return 0;
	}

	public DealCommentStarScore() {

	}

	private DealCommentStarScore(Parcel source) {
		// The reads must follow the write order: rate, count, score.
		rate = source.readInt();
		count = source.readInt();
		score = source.readInt();
	}

}
