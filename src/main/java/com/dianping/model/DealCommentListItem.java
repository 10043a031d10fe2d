/*
 * Holds one comment entry with comment, lastDate and userNickName strings and an int score, read
 * from an Unarchiver stream keyed by 16-bit member hashes and copied through Android Parcels.
 * Unknown keys are skipped, and members may arrive in any order. Here the Parcel order matches the
 * declaration order (three strings, then score), and the private constructor reads them in that
 * same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealCommentListItem implements Parcelable, Decoding {

	public static final DecodingFactory<DealCommentListItem> DECODER = new DecodingFactory<DealCommentListItem>() {

		public DealCommentListItem[] createArray(int size) {
			return new DealCommentListItem[size];
		}

		public DealCommentListItem createInstance(int hashCode) {
			// Builds an instance for 11189 only; any other value gives null.
			return hashCode == 11189 ? new DealCommentListItem() : null;
		}
	};

	public static final Parcelable.Creator<DealCommentListItem> CREATOR = new Parcelable.Creator<DealCommentListItem>() {

		public DealCommentListItem createFromParcel(Parcel source) {
			return new DealCommentListItem(source);
		}

		public DealCommentListItem[] newArray(int size) {
			return new DealCommentListItem[size];
		}

	};

	/**
	 * comment
	 */
	public String comment;

	/**
	 * lastDate
	 */
	public String lastDate;

	/**
	 * userNickName
	 */
	public String userNickName;

	/**
	 * score
	 */
	public int score;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		// Ends at the first hash that is zero or negative. score uses 19122, the same hash as
		// DealCommentStarScore.score. An absent score stays 0 and absent strings stay null.
		for (int decodingKey = decoder.readMemberHash16(); decodingKey > 0; decodingKey = decoder.readMemberHash16()) {
			switch (decodingKey) {
			case 7649:
				comment = decoder.readString();
				break;
			case 45906:
				lastDate = decoder.readString();
				break;
			case 9652:
				userNickName = decoder.readString();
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
		// Every field written here has a matching read in the constructor, in the same position.
		dest.writeString(comment);
		dest.writeString(lastDate);
		dest.writeString(userNickName);
		dest.writeInt(score);
	}

	public int describeContents() {
		return 0;
	}

	public DealCommentListItem() {

	}

	private DealCommentListItem(Parcel source) {
		// The read order must match writeToParcel exactly. Adding a field means appending it at
		// the same place in both methods.
		comment = source.readString();
		lastDate = source.readString();
		userNickName = source.readString();
		score = source.readInt();
	}

}
