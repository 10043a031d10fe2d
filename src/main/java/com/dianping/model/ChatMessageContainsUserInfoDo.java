/*
 * Holds a chat conversation's user and shop details together with its list of messages, plus the
 * isPresent flag inherited from BasicModel. DECODER picks the instance and decode fills the fields
 * by archive member key, with the nested messages decoded through ChatMessageInfoDo.DECODER. For
 * an Android Parcel, writeToParcel emits key-tagged values ending in -1, which CREATOR reads back
 * in any order. toDPObject converts the whole tree, messages included, to a DPObject. Every
 * constructor leaves the strings empty, the ints 0 and the message array empty rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ChatMessageContainsUserInfoDo extends BasicModel {

	public static final DecodingFactory<ChatMessageContainsUserInfoDo> DECODER = new DecodingFactory<ChatMessageContainsUserInfoDo>() {
		@Override
		public ChatMessageContainsUserInfoDo[] createArray(int size) {
			return (new ChatMessageContainsUserInfoDo[size]);
		}

		@Override
		public ChatMessageContainsUserInfoDo createInstance(int token) {
			// A matching token gives an instance marked present; any other token still gives an
			// instance, but with isPresent false.
			if (token == 12849) {
				return new ChatMessageContainsUserInfoDo();
			} else {
				return new ChatMessageContainsUserInfoDo(false);
			}
		}

	};

	public static final Parcelable.Creator<ChatMessageContainsUserInfoDo> CREATOR = new Parcelable.Creator<ChatMessageContainsUserInfoDo>() {
		@Override
		public ChatMessageContainsUserInfoDo createFromParcel(Parcel in) {
			// Starts from the default constructor, so any key absent from the parcel leaves its
			// field at the empty default. isPresent stays true unless key 2633 carries 0.
			ChatMessageContainsUserInfoDo parcelModel = new ChatMessageContainsUserInfoDo();
			while(true) {
				int key = in.readInt();
				if (key == -1) {
					break;
				}
				switch (key) {
					case 2633:
						// Booleans are stored as ints, and only 1 reads back as true.
						parcelModel.isPresent = in.readInt() == 1;
						break;
					case 11651:
						parcelModel.shopName = in.readString();
						break;
					case 15315:
						parcelModel.telNo = in.readString();
						break;
					case 20249:
						parcelModel.userFace = in.readString();
						break;
					case 23932:
						parcelModel.platformType = in.readInt();
						break;
					case 29487:
						parcelModel.rangeTime = in.readInt();
						break;
					case 34843:
						parcelModel.branchName = in.readString();
						break;
					case 37603:
						parcelModel.userName = in.readString();
						break;
					case 58019:
						parcelModel.shopLogo = in.readString();
						break;
					case 61696:
						// The message array is rebuilt through ChatMessageInfoDo.CREATOR, which
						// pairs with writeTypedArray on the write side.
						parcelModel.messageInfoDoList = in.createTypedArray(ChatMessageInfoDo.CREATOR);
						break;
				}
			}

			return parcelModel;
		}

		@Override
		public ChatMessageContainsUserInfoDo[] newArray(int size) {
			return (new ChatMessageContainsUserInfoDo[size]);
		}

	};

	/**
	 * 有效时间
	 */
	@SerializedName("rangeTime")
	public int rangeTime;

	/**
	 * 门店名称
	 */
	@SerializedName("branchName")
	public String branchName;
	/**
	 * 联系电话
	 */
	@SerializedName("telNo")
	public String telNo;
	/**
	 * 用户的平台类型
	 */
	@SerializedName("platformType")
	public int platformType;
	/**
	 * 商家名称
	 */
	@SerializedName("shopName")
	public String shopName;

	/**
	 * 用户头像
	 */
	@SerializedName("userFace")
	public String userFace;
	/**
	 * 用户名称
	 */
	@SerializedName("userName")
	public String userName;
	/**
	 * 消息实体列表
	 */
	@SerializedName("messageInfoDoList")
	public ChatMessageInfoDo[] messageInfoDoList;
	/**
	 * 商家logo
	 */
	@SerializedName("shopLogo")
	public String shopLogo;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		// Members may arrive in any order, and each recognized key assigns one field. Unknown
		// members are skipped, and a key of zero or below ends the object. Fields whose keys never
		// appear keep the constructor defaults.
		while(true) {
			int hash16 = unarchiver.readMemberHash16();
			if (hash16 <= 0) {
				break;
			}
			switch(hash16) {
				case 2633: {
					this.isPresent = unarchiver.readBoolean();
					break;
				}
				case 11651: {
					this.shopName = unarchiver.readString();
					break;
				}
				case 15315: {
					this.telNo = unarchiver.readString();
					break;
				}
				case 20249: {
					this.userFace = unarchiver.readString();
					break;
				}
				case 23932: {
					this.platformType = unarchiver.readInt();
					break;
				}
				case 29487: {
					this.rangeTime = unarchiver.readInt();
					break;
				}
				case 34843: {
					this.branchName = unarchiver.readString();
					break;
				}
				case 37603: {
					this.userName = unarchiver.readString();
					break;
				}
				case 58019: {
					this.shopLogo = unarchiver.readString();
					break;
				}
				case 61696: {
					// Replaces the constructor's empty array with the decoded messages, each built
					// through ChatMessageInfoDo.DECODER.
					this.messageInfoDoList = unarchiver.readArray(ChatMessageInfoDo.DECODER);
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
	public void writeToParcel(Parcel dest, int flags) {
		// Every value follows its int key, which lets createFromParcel match fields regardless of
		// this write order. The trailing -1 must stay last, because the reader loops until it sees
		// it.
		dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);
		dest.writeInt(29487);
		dest.writeInt(this.rangeTime);
		dest.writeInt(34843);
		dest.writeString(this.branchName);
		dest.writeInt(15315);
		dest.writeString(this.telNo);
		dest.writeInt(23932);
		dest.writeInt(this.platformType);
		dest.writeInt(11651);
		dest.writeString(this.shopName);
		dest.writeInt(20249);
		dest.writeString(this.userFace);
		dest.writeInt(37603);
		dest.writeString(this.userName);
		dest.writeInt(61696);
		dest.writeTypedArray(this.messageInfoDoList, flags);
		dest.writeInt(58019);
		dest.writeString(this.shopLogo);
		dest.writeInt(-1);
	}

	public static DPObject[] toDPObjectArray(ChatMessageContainsUserInfoDo[] arrays) {
		DPObject[] objArr = null;
		// Null or empty input gives null, not an empty array. A null element stays null at its
		// index, so three items with a null middle one map to three slots with null in the middle.
		if (arrays != null && arrays.length > 0) {
			objArr = new DPObject[arrays.length];
			ChatMessageContainsUserInfoDo[] items = arrays;
			int length = arrays.length;
			for(int i = 0; i < length; ++i) {
				ChatMessageContainsUserInfoDo element = items[i];
				if (element != null) {
					objArr[i] = element.toDPObject();
				} else {
					objArr[i] = null;
				}
			}
		}

		return objArr;
	}

	public DPObject toDPObject() {
		// The message list is converted through ChatMessageInfoDo.toDPObjectArray and stored under
		// MessageInfoDoList, so the nested messages appear as DPObjects too.
		return new DPObject("ChatMessageContainsUserInfoDo").edit()
				.putBoolean("IsPresent", this.isPresent)
				.putInt("RangeTime", this.rangeTime)
				.putString("BranchName", this.branchName)
				.putString("TelNo", this.telNo)
				.putInt("PlatformType", this.platformType)
				.putString("ShopName", this.shopName)
				.putString("UserFace", this.userFace)
				.putString("UserName", this.userName)
				.putArray("MessageInfoDoList", ChatMessageInfoDo.toDPObjectArray(this.messageInfoDoList))
				.putString("ShopLogo", this.shopLogo)
				.generate();
	}

	/**
	 * Sets isPresent to true and every other field to a non-null empty default, so the fields hold
	 * values before any decode or parcel read.
	 */
	public ChatMessageContainsUserInfoDo() {
		this.isPresent = true;
		this.rangeTime = 0;
		this.branchName = "";
		this.telNo = "";
		this.platformType = 0;
		this.shopName = "";
		this.userFace = "";
		this.userName = "";
		this.messageInfoDoList = new ChatMessageInfoDo[0];
		this.shopLogo = "";
	}

	public ChatMessageContainsUserInfoDo(boolean isPresent) {
		this.isPresent = isPresent;
		this.rangeTime = 0;
		this.branchName = "";
		this.telNo = "";
		this.platformType = 0;
		this.shopName = "";
		this.userFace = "";
		this.userName = "";
		this.messageInfoDoList = new ChatMessageInfoDo[0];
		this.shopLogo = "";
	}

	public ChatMessageContainsUserInfoDo(boolean isPresent, int initDepth) {
		++initDepth;
		this.isPresent = isPresent;
		this.rangeTime = 0;
		this.branchName = "";
		this.telNo = "";
		this.platformType = 0;
		this.shopName = "";
		this.userFace = "";
		this.userName = "";
		this.messageInfoDoList = new ChatMessageInfoDo[0];
		this.shopLogo = "";
	}
}
