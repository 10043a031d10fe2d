/*
 * Carries a single face string. DECODER creates it only for hash 19550, and decode fills face from
 * its tagged member and skips any other. The Parcel pair writes and reads that one string.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopAccountProfile implements Parcelable, Decoding {
	public static final DecodingFactory<ShopAccountProfile> DECODER = new DecodingFactory<ShopAccountProfile>() {
		@Override
		public ShopAccountProfile[] createArray(int size) {
			return new ShopAccountProfile[size];
		}

		@Override
		public ShopAccountProfile createInstance(int hashcode) {
			if (hashcode == 19550)
				return new ShopAccountProfile();
			else
				return null;
		}
	};

	public static final Parcelable.Creator<ShopAccountProfile> CREATOR = new Parcelable.Creator<ShopAccountProfile>() {
		@Override
		public ShopAccountProfile createFromParcel(Parcel p) {
			return new ShopAccountProfile(p);
		}

		@Override
		public ShopAccountProfile[] newArray(int size) {
			return new ShopAccountProfile[size];
		}
	};

	public String face;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while (true) {
			// Stops at a hash of zero or less. A stream without member 19036 leaves face null,
			// since the no-argument constructor sets nothing.
			int stop = unarchiver.readMemberHash16();
			if (stop <= 0)
				break;
			switch (stop) {
				case 19036:
					face = unarchiver.readString();
					break;

				default:
					unarchiver.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only one value crosses the Parcel, so the private constructor reads just one string
		// back.
		dest.writeString(face);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ShopAccountProfile() {
	}

	private ShopAccountProfile(Parcel p) {
		face = p.readString();
	}
}
