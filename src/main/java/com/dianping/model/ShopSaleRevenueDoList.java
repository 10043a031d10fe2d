/*
 * Holds an array of ShopSaleRevenueDo. decode reads it through ShopSaleRevenueDo.DECODER and the
 * Parcel path through ShopSaleRevenueDo.CREATOR. The array is the only state, so each format comes
 * down to one array read or write.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopSaleRevenueDoList implements Parcelable, Decoding
{
	public ShopSaleRevenueDo[] list;

	public static final DecodingFactory<ShopSaleRevenueDoList> DECODER = new DecodingFactory<ShopSaleRevenueDoList>()
	{
		public ShopSaleRevenueDoList[] createArray(int size){return new ShopSaleRevenueDoList[size];}

		@SuppressWarnings("unchecked")
		public ShopSaleRevenueDoList createInstance(int index){return index==0xc3de ? new ShopSaleRevenueDoList() : null;}
	};

	public static final Creator<ShopSaleRevenueDoList> CREATOR = new Creator<ShopSaleRevenueDoList>()
	{
		public ShopSaleRevenueDoList createFromParcel(Parcel in){return new ShopSaleRevenueDoList(in);}

		public ShopSaleRevenueDoList[] newArray(int size){return new ShopSaleRevenueDoList[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Any non-positive key ends decoding, and keys other than the list key are skipped. If
			// the list key never appears, list stays null.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x249a:
					list = decoder.readArray(ShopSaleRevenueDo.DECODER);
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public ShopSaleRevenueDoList()
	{
	}

	private ShopSaleRevenueDoList(Parcel in)
	{
		list = in.createTypedArray(ShopSaleRevenueDo.CREATOR);
	}

	public void writeToParcel(Parcel out, int flags)
	{
		// writeTypedArray passes flags on to each element; createFromParcel reads the result back
		// with createTypedArray.
		out.writeTypedArray(list, flags);
	}

	public int describeContents()
	{
		return 0;
	}
}
