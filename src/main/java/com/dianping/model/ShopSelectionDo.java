/*
 * Holds the list of shop choice items. It fills the list from an archive through
 * ShopItemDo.DECODER or rebuilds it from a Parcel through ShopItemDo.CREATOR, and that array is
 * its only state.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 门店选择对象
 */


public class ShopSelectionDo implements Parcelable, Decoding
{
	/** 门店选择项列表 */
	public ShopItemDo[] shopItemDoList;

	public static final DecodingFactory<ShopSelectionDo> DECODER = new DecodingFactory<ShopSelectionDo>()
	{
		public ShopSelectionDo[] createArray(int size){return new ShopSelectionDo[size];}

		@SuppressWarnings("unchecked")
		public ShopSelectionDo createInstance(int index){return index==0x6bd0 ? new ShopSelectionDo() : null;}
	};

	public static final Creator<ShopSelectionDo> CREATOR = new Creator<ShopSelectionDo>()
	{
		public ShopSelectionDo createFromParcel(Parcel in){return new ShopSelectionDo(in);}

		public ShopSelectionDo[] newArray(int size){return new ShopSelectionDo[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Keys of zero or below end the object. Unknown keys are skipped, and shopItemDoList
			// remains null when the list key is absent.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x2621:
					shopItemDoList = decoder.readArray(ShopItemDo.DECODER);
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public ShopSelectionDo()
	{
	}

	private ShopSelectionDo(Parcel in)
	{
		// Pairs with writeTypedArray below; each element is rebuilt by ShopItemDo.CREATOR.
		shopItemDoList = in.createTypedArray(ShopItemDo.CREATOR);
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeTypedArray(shopItemDoList, flags);
	}

	public int describeContents()
	{
		return 0;
	}
}
