/*
 * Carries a shop id together with a network name string and a password string, read from a keyed
 * archive stream or moved through a Parcel. decode accepts the three members in any order. The
 * Parcel form is fixed: shopid, password, then ssid, in both the private constructor and
 * writeToParcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopWifiResponseModel implements Parcelable, Decoding
{
	/** shopid */
	public int shopid;

	/** password */
	public String password;

	/** ssid */
	public String ssid;

	public static final DecodingFactory<ShopWifiResponseModel> DECODER = new DecodingFactory<ShopWifiResponseModel>()
	{
		public ShopWifiResponseModel[] createArray(int size){return new ShopWifiResponseModel[size];}

		@SuppressWarnings("unchecked")
		public ShopWifiResponseModel createInstance(int index){return index==0x6f50 ? new ShopWifiResponseModel() : null;}
	};

	public static final Creator<ShopWifiResponseModel> CREATOR = new Creator<ShopWifiResponseModel>()
	{
		public ShopWifiResponseModel createFromParcel(Parcel in){return new ShopWifiResponseModel(in);}

		public ShopWifiResponseModel[] newArray(int size){return new ShopWifiResponseModel[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// A key at or below zero ends the loop; unrecognised keys are skipped so that later
			// members still line up.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0xc8ba:
					shopid = decoder.readInt();
					break;
				case 0xf212:
					password = decoder.readString();
					break;
				case 0x34d:
					ssid = decoder.readString();
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public ShopWifiResponseModel()
	{
	}

	/**
	 * Must read in the same order writeToParcel writes. Swapping the two strings on one side alone
	 * would exchange password and ssid without any error.
	 */
	private ShopWifiResponseModel(Parcel in)
	{
		shopid = in.readInt();
		password = in.readString();
		ssid = in.readString();
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(shopid);
		out.writeString(password);
		out.writeString(ssid);
	}

	public int describeContents()
	{
		return 0;
	}
}
