/*
 * Describes one user group by its id, name and size. decode fills it from an Unarchiver by
 * matching member hashes, and it crosses a Parcel as three untagged values. UserGroupListDo
 * decodes and parcels arrays of it through this class's DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class UserGroupDo implements Parcelable,
		Decoding {

	public static final DecodingFactory<UserGroupDo> DECODER = new DecodingFactory<UserGroupDo>() {
		public UserGroupDo[] createArray(int size) {
			return (new UserGroupDo[size]);
		}

		// Returns null for any type code except the one this class accepts.
		public UserGroupDo createInstance(int type) {
			if (type == 0x8617) {
				return new UserGroupDo();
			}
			return (null);
		}

	};

	public static final Creator<UserGroupDo> CREATOR = new Creator<UserGroupDo>() {
		public UserGroupDo[] newArray(int size) {
			return (new UserGroupDo[size]);
		}

		public UserGroupDo createFromParcel(Parcel in) {
			return new UserGroupDo(in);
		}
	};

	public int userGroupId;

	public String userGroupName;

	public int userGroupSize;

	public int describeContents() {
		return 0;
	}

	/**
	 * Positional format of id, name, size, read back in the same order by the private constructor.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(userGroupId);
		out.writeString(userGroupName);
		out.writeInt(userGroupSize);
	}

	/**
	 * @param decoder
	 *            反序列化
	 * @throws com.dianping.archive.ArchiveException
	 */
	public void decode(Unarchiver decoder) throws ArchiveException {
		int type;

		// Member order in the stream does not matter, because each hash picks its own field. An
		// unknown member is skipped whole, and the loop ends at a zero or negative hash.
		while ((type = decoder.readMemberHash16()) > 0) {
			switch (type) {

			case 0x273f:
				this.userGroupSize = decoder.readInt();
				break;

			case 0x8767:
				this.userGroupId = decoder.readInt();
				break;

			case 0x49b7:
				this.userGroupName = decoder.readString();
				break;

			default:
				decoder.skipAnyObject();
				break;
			}
		}
	}

	public UserGroupDo() {
	}

	private UserGroupDo(Parcel in) {
		this.userGroupId = in.readInt();
		this.userGroupName = in.readString();
		this.userGroupSize = in.readInt();
	}
}
