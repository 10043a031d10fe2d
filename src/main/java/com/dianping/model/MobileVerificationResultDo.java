/*
 * Holds five values (message, shop id, content, status, title) plus the inherited isPresent flag,
 * and moves them between three forms. decode fills the object from an archive stream,
 * writeToParcel and CREATOR copy it through an Android Parcel as tagged pairs, and toDPObject
 * converts it to a DPObject. The same integer keys name each field in decode, createFromParcel and
 * writeToParcel, so a key changed in one place must change in all three. Every constructor resets
 * the strings to "" and the ints to 0, so a field missing from the input keeps those values rather
 * than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MobileVerificationResultDo extends BasicModel {

	/**
	 * The factory chooses the constructor from the code it receives. Code 19843 gives an instance
	 * with isPresent true; any other code gives one with isPresent false, with the same empty
	 * defaults.
	 */
	public static final DecodingFactory<MobileVerificationResultDo> DECODER = new DecodingFactory<MobileVerificationResultDo>() {

		public MobileVerificationResultDo[] createArray(int size) {
			return new MobileVerificationResultDo[size];
		}

		public MobileVerificationResultDo createInstance(int what) {
			if (what == 19843) {
				return new MobileVerificationResultDo();
			} else {
				return new MobileVerificationResultDo(false);
			}
		}

	};
	
	@SerializedName("message")
	public String message;

	@SerializedName("shopId")
	public int shopId;

	@SerializedName("content")
	public String content;

	@SerializedName("status")
	public int status;

	@SerializedName("title")
	public String title;

	/**
	 * Reads key/value pairs until readMemberHash16 returns zero or less. Each known key sets one
	 * field. Any other key has its value skipped with skipAnyObject, which keeps the stream
	 * aligned for the next key. A field whose key never appears keeps its current value.
	 */
	public void decode(Unarchiver u) throws ArchiveException {
		while (true) {
			int what;
			what = u.readMemberHash16();
			if (what <= 0)
				break;

			switch (what) {
			case 2633:
				this.isPresent = u.readBoolean();
				break;
			case 3012:
				this.message = u.readString();
				break;
			case 10272:
				this.status = u.readInt();
				break;
			case 14057:
				this.title = u.readString();
				break;
			case 22454:
				this.content = u.readString();
				break;
			case 31070:
				this.shopId = u.readInt();
				break;
			default:
				u.skipAnyObject();
				break;
			}
		}
	}

	public static final Parcelable.Creator<MobileVerificationResultDo> CREATOR = new Parcelable.Creator<MobileVerificationResultDo>() {

		public MobileVerificationResultDo createFromParcel(Parcel in) {
			MobileVerificationResultDo object = new MobileVerificationResultDo();
			// Reads a tag and then its value, repeating until the tag is -1. Because each value
			// carries its tag, this order need not match writeToParcel; for example, writeToParcel
			// writes 31070 before 22454. The object starts from the no-arg constructor, so an
			// absent tag leaves that field at its default.
			for (int i = in.readInt(); i != -1; i = in.readInt()) {
				switch (i) {
				case 2633:
					// isPresent travels as an int: 1 means true, and any other value means false.
					object.isPresent = in.readInt() == 1 ? true : false;
					break;
				case 3012:
					object.message = in.readString();
					break;
				case 10272:
					object.status = in.readInt();
					break;
				case 14057:
					object.title = in.readString();
					break;
				case 22454:
					object.content = in.readString();
					break;
				case 31070:
					object.shopId = in.readInt();
					break;
				}
			}
			return object;
		}

		public MobileVerificationResultDo[] newArray(int size) {
			return new MobileVerificationResultDo[size];
		}

	};

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(2633);
		out.writeInt(this.isPresent ? 1 : 0);
		out.writeInt(3012);
		out.writeString(this.message);
		out.writeInt(31070);
		out.writeInt(this.shopId);
		out.writeInt(22454);
		out.writeString(this.content);
		out.writeInt(10272);
		out.writeInt(this.status);
		out.writeInt(14057);
		out.writeString(this.title);
		// The -1 marks the end of the pairs and must be written last, since createFromParcel stops
		// reading only when it sees it.
		out.writeInt(-1);
	}

	/**
	 * Returns null for a null or empty input, not an empty array. Null elements stay null at the
	 * same index, so {a, null} becomes {a.toDPObject(), null}.
	 */
	public static DPObject[] toDPObjectArray(MobileVerificationResultDo[] array) {
		DPObject[] dpArray = null;
		if (array != null && array.length > 0) {
			dpArray = new DPObject[array.length];
			for (int i = 0, size = array.length; i < size; i++) {
				if (array[i] != null)
					dpArray[i] = array[i].toDPObject();
				else
					dpArray[i] = null;
			}
		}
		return dpArray;
	}

	public DPObject toDPObject() {
		return new DPObject("MobileVerificationResultDo").edit()
				.putBoolean("IsPresent", this.isPresent)
				.putString("Message", this.message).putInt("ShopId", this.shopId)
				.putString("Content", this.content).putInt("Status", this.status)
				.putString("Title", this.title).generate();
	}

	public MobileVerificationResultDo() {
		this.isPresent = true;
		this.message = "";
		this.shopId = 0;
		this.content = "";
		this.status = 0;
		this.title = "";
	}

	public MobileVerificationResultDo(boolean isPresent) {
		this.isPresent = isPresent;
		this.message = "";
		this.shopId = 0;
		this.content = "";
		this.status = 0;
		this.title = "";
	}

	/**
	 * Sets the same defaults as the other constructors; the depth argument changes no field.
	 */
	public MobileVerificationResultDo(boolean isPresent, int _babelInitDepth) {
		int nextDepth = _babelInitDepth + 1;
		this.isPresent = isPresent;
		this.message = "";
		this.shopId = 0;
		this.content = "";
		this.status = 0;
		this.title = "";
	}

}
