/*
 * Wraps one page of ShopSaleDo entries together with the paging fields isEnd and nextStartIndex,
 * filled from an archive or a Parcel. decode hands each element to ShopSaleDo.DECODER through
 * readArray, and the Parcel path hands each element to ShopSaleDo.CREATOR, so the element format
 * follows that class.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopSaleDoList implements Parcelable, Decoding
{
	public boolean isEnd;

	public int nextStartIndex;

	public ShopSaleDo[] list;

	public static final DecodingFactory<ShopSaleDoList> DECODER = new DecodingFactory<ShopSaleDoList>()
	{
		public ShopSaleDoList[] createArray(int size){return new ShopSaleDoList[size];}

		@SuppressWarnings("unchecked")
		public ShopSaleDoList createInstance(int index){return index==0xfeb5 ? new ShopSaleDoList() : null;}
	};

	public static final Creator<ShopSaleDoList> CREATOR = new Creator<ShopSaleDoList>()
	{
		public ShopSaleDoList createFromParcel(Parcel in){return new ShopSaleDoList(in);}

		public ShopSaleDoList[] newArray(int size){return new ShopSaleDoList[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Keys at or below zero end the loop; unrecognised keys are skipped so that the reader
			// stays on the next member.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0xf0b:
					isEnd = decoder.readBoolean();
					break;
				case 0x5703:
					nextStartIndex = decoder.readInt();
					break;
				case 0x249a:
					list = decoder.readArray(ShopSaleDo.DECODER);
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public ShopSaleDoList()
	{
	}

	private ShopSaleDoList(Parcel in)
	{
		// The boolean travels as an int: writeToParcel stores 1 for true and 0 for false, and only
		// an exact 1 reads back as true.
		isEnd = in.readInt()==1;
		nextStartIndex = in.readInt();
		// Must come after the two ints to match the write order; createTypedArray pairs with
		// writeTypedArray and rebuilds each element through ShopSaleDo.CREATOR.
		list = in.createTypedArray(ShopSaleDo.CREATOR);
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(isEnd ? 1 : 0);
		out.writeInt(nextStartIndex);
		out.writeTypedArray(list, flags);
	}

	public int describeContents()
	{
		return 0;
	}
}
