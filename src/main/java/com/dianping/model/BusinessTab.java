/*
 * Wraps a single int reputation tag, which is filled from the archive stream by its member key or
 * written to and read from an Android Parcel as one int. DECODER creates an instance only for its
 * one accepted token and returns null otherwise.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BusinessTab implements Parcelable, Decoding {

	public static final DecodingFactory<BusinessTab> DECODER = new DecodingFactory<BusinessTab>() {
		@Override
		public BusinessTab[] createArray(int size) {
			return new BusinessTab[size];
		}

		@Override
		public BusinessTab createInstance(int token) {
			if (token == 48100) {
				return new BusinessTab();
			} else {
				return null;
			}
		}

	};

	public static final Creator<BusinessTab> CREATOR = new Creator<BusinessTab>() {
		@Override
		public BusinessTab createFromParcel(Parcel in) {
			return new BusinessTab(in);
		}

		@Override
		public BusinessTab[] newArray(int size) {
			return new BusinessTab[size];
		}
	};

	/**
	 * 口碑标签
	 */
	public int reputationMt;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		// Stops at the first key of zero or below. Only key 43420 sets reputationMt, so if that
		// key never appears the field stays 0.
		while(true) {
			int hash16 = unarchiver.readMemberHash16();
			if (hash16 <= 0) {
				break;
			}
			switch(hash16) {
				case 43420: {
					this.reputationMt = unarchiver.readInt();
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

	private BusinessTab(Parcel in) {
		super();
		// Mirrors writeToParcel, which writes only this one int.
		this.reputationMt = in.readInt();
	}

	public BusinessTab() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.reputationMt);
	}
}
