/*
 * Carries a count, a shop id and a date string for one revenue entry, decodable from a keyed
 * archive stream and transferable through a Parcel. decode matches member keys in any order,
 * whereas the Parcel form is positional on both sides: date, then consumeCount, then shopId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopSaleRevenueDo implements Parcelable, Decoding
{
	public int consumeCount;

	public int shopId;

	public String date;

	public static final DecodingFactory<ShopSaleRevenueDo> DECODER = new DecodingFactory<ShopSaleRevenueDo>()
	{
		public ShopSaleRevenueDo[] createArray(int size){return new ShopSaleRevenueDo[size];}

		@SuppressWarnings("unchecked")
		public ShopSaleRevenueDo createInstance(int index){return index==0x998a ? new ShopSaleRevenueDo() : null;}
	};

	public static final Creator<ShopSaleRevenueDo> CREATOR = new Creator<ShopSaleRevenueDo>()
	{
		public ShopSaleRevenueDo createFromParcel(Parcel in){return new ShopSaleRevenueDo(in);}

		public ShopSaleRevenueDo[] newArray(int size){return new ShopSaleRevenueDo[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Reading stops on a key of zero or less. Keys with no case are skipped, and a field
			// whose key never appears keeps its default value.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x3b1:
					consumeCount = decoder.readInt();
					break;
				case 0x795e:
					shopId = decoder.readInt();
					break;
				case 0x63ee:
					date = decoder.readString();
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public ShopSaleRevenueDo()
	{
	}

	/**
	 * Parcel order is the date and then the two ints, the same as writeToParcel; changing one side
	 * only would read the string from int data.
	 */
	private ShopSaleRevenueDo(Parcel in)
	{
		date = in.readString();
		consumeCount = in.readInt();
		shopId = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(date);
		out.writeInt(consumeCount);
		out.writeInt(shopId);
	}

	public int describeContents()
	{
		return 0;
	}
}
