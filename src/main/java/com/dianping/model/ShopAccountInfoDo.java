/*
 * Holds a shop summary model extending BasicModel, with name, logo path, shop count, category tags
 * and the isPresent flag. Its Parcel form is keyed: writeToParcel writes each field behind an int
 * key and ends with -1, and CREATOR loops over those pairs until it reads -1. decode fills the
 * same fields from an Unarchiver, and toDPObject copies them into a DPObject named
 * ShopAccountInfoDo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopAccountInfoDo extends BasicModel {
	public static final DecodingFactory<ShopAccountInfoDo> DECODER = new DecodingFactory<ShopAccountInfoDo>() {
		@Override
		public ShopAccountInfoDo[] createArray(int size) {
			return new ShopAccountInfoDo[size];
		}

		@Override
		public ShopAccountInfoDo createInstance(int hashcode) {
			// A non-matching hash still returns an object, built with isPresent false, rather than
			// null as the other models here do.
			if (hashcode == 38171)
				return new ShopAccountInfoDo();
			else
				return new ShopAccountInfoDo(false);
		}
	};

	public static final Parcelable.Creator<ShopAccountInfoDo> CREATOR = new Parcelable.Creator<ShopAccountInfoDo>() {
		@Override
		public ShopAccountInfoDo createFromParcel(Parcel p) {
			// Starts from the no-argument constructor, so fields whose key never appears keep the
			// empty defaults and isPresent stays true.
			ShopAccountInfoDo obj = new ShopAccountInfoDo();
			while (true) {
				int m = p.readInt();
				// -1 is the terminator written last by writeToParcel.
				if (m == -1)
					break;
				switch (m) {
					case 2633:
						obj.isPresent = p.readInt() == 1;
						break;

					case 10596:
						obj.categoryTags = p.createStringArray();
						break;

					case 11651:
						obj.shopName = p.readString();
						break;

					case 18466:
						obj.logoPath = p.readString();
						break;

					case 23293:
						obj.shopNum = p.readInt();
						break;

				}
			}
			return obj;
		}

		@Override
		public ShopAccountInfoDo[] newArray(int size) {
			return new ShopAccountInfoDo[size];
		}
	};

	@SerializedName("shopName")
	public String shopName;

	@SerializedName("logoPath")
	public String logoPath;

	@SerializedName("shopNum")
	public int shopNum;

	@SerializedName("categoryTags")
	public String[] categoryTags;

	@Override
	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int m = decoder.readMemberHash16();
			if (m <= 0)
				break;
			switch (m) {
				case 2633:
					isPresent = decoder.readBoolean();
					break;

				case 11651:
					shopName = decoder.readString();
					break;

				case 18466:
					logoPath = decoder.readString();
					break;

				case 23293:
					shopNum = decoder.readInt();
					break;

				case 10596:
					categoryTags = decoder.readStringArray();
					break;

				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Each field is preceded by the same int key that CREATOR switches on, so fields can be
		// read back in any order. For example, key 23293 is followed by shopNum as an int.
		p.writeInt(2633);
		p.writeInt(isPresent ? 1 : 0);

		p.writeInt(11651);
		p.writeString(shopName);

		p.writeInt(18466);
		p.writeString(logoPath);

		p.writeInt(23293);
		p.writeInt(shopNum);

		p.writeInt(10596);
		p.writeStringArray(categoryTags);

		// This terminator ends the CREATOR loop; without it, reading would go on into whatever
		// follows this object's data.
		p.writeInt(-1);
	}

	/**
	 * Converts element by element and keeps null slots as null; a null or empty input array gives
	 * null, not an empty array.
	 */
	public static DPObject[] toDPObjectArray(ShopAccountInfoDo[] array) {
		DPObject[] arr = null;
		if (array != null && array.length > 0) {
			arr = new DPObject[array.length];
			for (int i = 0, len = array.length; i < len; i++) {
				if (array[i] != null)
				    arr[i] = array[i].toDPObject();
				else
					arr[i] = null;
			}
		}
		return arr;
	}

	public DPObject toDPObject() {
		DPObject.Editor edt = new DPObject("ShopAccountInfoDo").edit();
		edt.putBoolean("IsPresent", isPresent);
		edt.putString("ShopName", shopName);
		edt.putString("LogoPath", logoPath);
		edt.putInt("ShopNum", shopNum);
		edt.putStringArray("CategoryTags", categoryTags);
		return edt.generate();
	}

	/**
	 * The defaults are non-null: empty strings and a zero-length tag array. A field becomes null
	 * only if decode or a Parcel read sets it so.
	 */
	public ShopAccountInfoDo() {
		this.isPresent = true;
		this.shopName = "";
		this.logoPath = "";
		this.shopNum = 0;
		this.categoryTags = new String[0];
	}

	public ShopAccountInfoDo(boolean isPresent) {
		this.isPresent = isPresent;
		this.shopName = "";
		this.logoPath = "";
		this.shopNum = 0;
		this.categoryTags = new String[0];
	}

	public ShopAccountInfoDo(boolean isPresent, int deepCopyTimes) {
		this.isPresent = isPresent;
			this.shopName = "";
		this.logoPath = "";
		this.shopNum = 0;
		this.categoryTags = new String[0];
	}
}
