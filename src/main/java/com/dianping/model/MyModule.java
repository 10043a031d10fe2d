/*
 * Bundles a shop account profile, two lists of MyModuleItem for data modules and navigation, the
 * current account name and type, and a list of red-dot strings. decode hands the profile to
 * ShopAccountProfile.DECODER and both lists to MyModuleItem.DECODER. The parcel pair mirrors this,
 * using readParcelable for the profile and createTypedArray for the lists.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MyModule implements Parcelable, Decoding {
	public static final DecodingFactory<MyModule> DECODER = new DecodingFactory<MyModule>() {
		public MyModule[] createArray(int size) {
			return new MyModule[size];
		}

		public MyModule createInstance(int type) {
			switch (type) {
			case 55909:
				return new MyModule();
			default:
				return null;
			}
		}
	};

	/**
	 * 账户信息
	 */
	public ShopAccountProfile shopAccountProfile;

	/**
	 * 数据模块
	 */
	public MyModuleItem[] itemList;

	/**
	 * 导航列表
	 */
	public MyModuleItem[] navigatorList;

	/**
	 * 当前账户名称
	 */
	public String shopAccountName;

	/**
	 * 小红点
	 */
	public String[] reddotList;

	/**
	 * 当前账户类型
	 */
	public int shopAccountType;

	public static final Parcelable.Creator<MyModule> CREATOR = new Parcelable.Creator<MyModule>() {
		public MyModule createFromParcel(Parcel in) {
			return new MyModule(in);
		}

		public MyModule[] newArray(int size) {
			return new MyModule[size];
		}
	};

	public void decode(Unarchiver decoder) throws ArchiveException {
		while (true) {
			int type = decoder.readMemberHash16();
			if (type <= 0) {
				break;
			}
			switch (type) {
			case 2167:
				// itemList and navigatorList share one element type and one factory but have
				// distinct keys, 2167 and 21170, and only that key decides which list a decoded
				// array lands in.
				this.itemList = decoder.readArray(MyModuleItem.DECODER);
				break;
			case 19550:
				this.shopAccountProfile = decoder.readObject(ShopAccountProfile.DECODER);
				break;
			case 21170:
				this.navigatorList = decoder.readArray(MyModuleItem.DECODER);
				break;
			case 35502:
				this.shopAccountName = decoder.readString();
				break;
			case 40414:
				this.shopAccountType = decoder.readInt();
				break;
			case 43949:
				this.reddotList = decoder.readStringArray();
				break;
			default:
				decoder.skipAnyObject();
				continue;
			}
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(shopAccountProfile, flags);
		// The two lists are written back to back with the same element type, so this order must
		// match the constructor exactly. Reversing one side would swap the lists with no error
		// raised.
		out.writeTypedArray(itemList, flags);
		out.writeTypedArray(navigatorList, flags);
		out.writeString(shopAccountName);
		out.writeStringArray(reddotList);
		out.writeInt(shopAccountType);
	}

	public int describeContents() {
		return 0;
	}

	public MyModule() {}

	private MyModule(Parcel in) {
		shopAccountProfile = (ShopAccountProfile) in.readParcelable(new SingleClassLoader(ShopAccountProfile.class));
		itemList = in.createTypedArray(MyModuleItem.CREATOR);
		navigatorList = in.createTypedArray(MyModuleItem.CREATOR);
		shopAccountName = in.readString();
		reddotList = in.createStringArray();
		shopAccountType = in.readInt();
	}
}
