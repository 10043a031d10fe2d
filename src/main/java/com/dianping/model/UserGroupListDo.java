/*
 * Wraps an array of UserGroupDo, decoding it from one Unarchiver member and carrying it across a
 * Parcel. Both paths hand element work to UserGroupDo: its DECODER for the archive array and its
 * CREATOR for the typed parcel array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class UserGroupListDo implements Parcelable,
		Decoding {

	public static final DecodingFactory<UserGroupListDo> DECODER = new DecodingFactory<UserGroupListDo>() {
		public UserGroupListDo[] createArray(int size) {
			return (new UserGroupListDo[size]);
		}

		public UserGroupListDo createInstance(int type) {
			if (type == 0xdf55) {
				return new UserGroupListDo();
			}
			return (null);
		}

	};

	public static final Creator<UserGroupListDo> CREATOR = new Creator<UserGroupListDo>() {
		public UserGroupListDo[] newArray(int size) {
			return (new UserGroupListDo[size]);
		}

		public UserGroupListDo createFromParcel(Parcel in) {
			return new UserGroupListDo(in);
		}
	};

	public UserGroupDo[] userGroups;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// written typed so that createTypedArray can read it back
		out.writeTypedArray(userGroups, flags);
	}

	/**
	 * @param decoder
	 *            反序列化
	 * @throws com.dianping.archive.ArchiveException
	 */
	public void decode(Unarchiver decoder) throws ArchiveException {
		int type;

		// Any member other than the group array is skipped. If the array member never appears,
		// userGroups stays null.
		while ((type = decoder.readMemberHash16()) > 0) {
			switch (type) {

			case 0x88bf:
				// Elements are created through UserGroupDo.DECODER, so this member's element type
				// is tied to that factory's accepted type code.
				this.userGroups = decoder.readArray(UserGroupDo.DECODER);
				break;

			default:
				decoder.skipAnyObject();
				break;
			}
		}
	}

	public UserGroupListDo() {
	}

	private UserGroupListDo(Parcel in) {
		// Reads the typed array written by writeToParcel, and a null array written there comes
		// back as null.
		this.userGroups = in.createTypedArray(UserGroupDo.CREATOR);
	}
}
