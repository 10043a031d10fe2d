/*
 * Holds a user's account summary: a numeric id, phone, name, image url and two boolean flags.
 * decode fills it from an Unarchiver by member hash, and it crosses a Parcel in a fixed positional
 * order. The parcel stores booleans as ints, and the private Parcel constructor must read fields
 * in the same order writeToParcel writes them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class UserInfo implements Parcelable,
		Decoding {

	public static final DecodingFactory<UserInfo> DECODER = new DecodingFactory<UserInfo>() {
		public UserInfo[] createArray(int size) {
			return (new UserInfo[size]);
		}

		public UserInfo createInstance(int type) {
			if (type == 0xb8ca) {
				return new UserInfo();
			}
			return (null);
		}

	};

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		public UserInfo[] newArray(int size) {
			return (new UserInfo[size]);
		}

		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}
	};

	public int userId;

	public String userPhone;

	public boolean createFlag;

	public boolean sSOFlag;

	public String userImageUrl;

	public String userName;

	public int describeContents() {
		return 0;
	}

	/**
	 * Flags are written as 1 or 0 ints, and the private constructor treats only 1 as true.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(userId);
		out.writeString(userPhone);
		out.writeInt(createFlag ? 1 : 0);
		out.writeInt(sSOFlag ? 1 : 0);
		out.writeString(userImageUrl);
		out.writeString(userName);
	}

	/**
	 * @param decoder
	 *            反序列化
	 * @throws com.dianping.archive.ArchiveException
	 */
	public void decode(Unarchiver decoder) throws ArchiveException {
		int type;

		while ((type = decoder.readMemberHash16()) > 0) {
			switch (type) {

			// The same hash is read as a string id in UserChatItemDo, but here it is read with
			// readInt, so for this type the stream value must be an integer.
			case 0x8df6:
				this.userId = decoder.readInt();
				break;

			case 0x92e3:
				this.userName = decoder.readString();
				break;

			case 0xa295:
				this.userPhone = decoder.readString();
				break;

			case 0xdac0:
				this.createFlag = decoder.readBoolean();
				break;

			case 0x9d39:
				this.sSOFlag = decoder.readBoolean();
				break;

			case 0xa3d6:
				this.userImageUrl = decoder.readString();
				break;

			default:
				decoder.skipAnyObject();
				break;
			}
		}
	}

	public UserInfo() {
	}

	/**
	 * Reads back in writeToParcel's order: id, phone, createFlag, sSOFlag, image url, name. Any
	 * other order would assign values to the wrong fields.
	 */
	private UserInfo(Parcel in) {
		this.userId = in.readInt();
		this.userPhone = in.readString();
		this.createFlag = (in.readInt() == 1);
		this.sSOFlag = (in.readInt() == 1);
		this.userImageUrl = in.readString();
		this.userName = in.readString();
	}
}
