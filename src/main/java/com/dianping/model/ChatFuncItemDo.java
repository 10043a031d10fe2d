/*
 * Describes one chat function item with an id, name, icon and on/off string, plus the isPresent
 * flag inherited from BasicModel. It can be filled from the archive stream by member key, moved
 * across an Android Parcel in a key-tagged format, or converted to a DPObject. The constructors
 * set the strings to empty and the id to 0, so fields are non-null until a decode or parcel read
 * replaces them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ChatFuncItemDo extends BasicModel  {

	public static final DecodingFactory<ChatFuncItemDo> DECODER = new DecodingFactory<ChatFuncItemDo>() {
		@Override
		public ChatFuncItemDo[] createArray(int size) {
			return (new ChatFuncItemDo[size]);
		}

		@Override
		public ChatFuncItemDo createInstance(int token) {
			// A token other than the accepted one still yields an instance, but with isPresent set
			// to false.
			if (token == 27386) {
				return new ChatFuncItemDo();
			} else {
				return new ChatFuncItemDo(false);
			}
		}

	};

	public static final Parcelable.Creator<ChatFuncItemDo> CREATOR = new Parcelable.Creator<ChatFuncItemDo>() {
		@Override
		public ChatFuncItemDo createFromParcel(Parcel in) {
			ChatFuncItemDo parcelModel = new ChatFuncItemDo();
			// Each value is preceded by its int key and the stream ends with -1, so values may
			// arrive in any order. The instance starts from the default constructor, so isPresent
			// is true unless key 2633 is read.
			while(true) {
				int key = in.readInt();
				if (key == -1) {
					break;
				}
				switch (key) {
					case 2312:
						parcelModel.funcId = in.readInt();
						break;
					case 2633:
						// isPresent travels as an int, 1 for true and 0 for false, as written by
						// writeToParcel.
						parcelModel.isPresent = in.readInt() == 1;
						break;
					case 9623:
						parcelModel.funcName = in.readString();
						break;
					case 25451:
						parcelModel.funcIcon = in.readString();
						break;
					case 58245:
						parcelModel.funcOnOff = in.readString();
						break;
				}
			}

			return parcelModel;
		}

		@Override
		public ChatFuncItemDo[] newArray(int size) {
			return (new ChatFuncItemDo[size]);
		}

	};
	/**
	 * 功能名称
	 */
	@SerializedName("funcName")
	public String funcName;
	/**
	 * 功能id
	 */
	@SerializedName("funcId")
	public int funcId;
	/**
	 * 功能图标
	 */
	@SerializedName("funcIcon")
	public String funcIcon;
	/**
	 * 是否打开
	 */
	@SerializedName("funcOnOff")
	public String funcOnOff;

	@Override
	public void decode(Unarchiver unarchiver) throws ArchiveException {
		while(true) {
			int hash16 = unarchiver.readMemberHash16();
			if (hash16 <= 0) {
				break;
			}
			switch(hash16) {
				case 2312: {
					this.funcId = unarchiver.readInt();
					break;
				}
				case 2633: {
					this.isPresent = unarchiver.readBoolean();
					break;
				}
				case 9623: {
					this.funcName = unarchiver.readString();
					break;
				}
				case 25451: {
					this.funcIcon = unarchiver.readString();
					break;
				}
				case 58245: {
					this.funcOnOff = unarchiver.readString();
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
		// Writes the key and then the value for every field, and closes with -1, the terminator
		// createFromParcel stops on. The field order here need not match the reader's.
		dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);
		dest.writeInt(9623);
		dest.writeString(this.funcName);
		dest.writeInt(2312);
		dest.writeInt(this.funcId);
		dest.writeInt(25451);
		dest.writeString(this.funcIcon);
		dest.writeInt(58245);
		dest.writeString(this.funcOnOff);
		dest.writeInt(-1);
	}

	public static DPObject[] toDPObjectArray(ChatFuncItemDo[] arrays) {
		DPObject[] objArr = null;
		// A null or empty input returns null rather than an empty array. Null elements keep their
		// slot, so [a, null] becomes [a.toDPObject(), null].
		if (arrays != null && arrays.length > 0) {
			objArr = new DPObject[arrays.length];
			ChatFuncItemDo[] items = arrays;
			int length = arrays.length;
			for(int i = 0; i < length; ++i) {
				ChatFuncItemDo element = items[i];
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
		return new DPObject("ChatFuncItemDo").edit()
				.putBoolean("IsPresent", this.isPresent)
				.putString("FuncName", this.funcName)
				.putInt("FuncId", this.funcId)
				.putString("FuncIcon", this.funcIcon)
				.putString("FuncOnOff", this.funcOnOff)
				.generate();
	}

	public ChatFuncItemDo() {
		this.isPresent = true;
		this.funcName = "";
		this.funcId = 0;
		this.funcIcon = "";
		this.funcOnOff = "";
	}

	public ChatFuncItemDo(boolean isPresent) {
		this.isPresent = isPresent;
		this.funcName = "";
		this.funcId = 0;
		this.funcIcon = "";
		this.funcOnOff = "";
	}

	public ChatFuncItemDo(boolean isPresent, int initDepth) {
		++initDepth;
		this.isPresent = isPresent;
		this.funcName = "";
		this.funcId = 0;
		this.funcIcon = "";
		this.funcOnOff = "";
	}
}
