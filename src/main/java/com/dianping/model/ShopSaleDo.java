/*
 * Holds one shop's sale figures (counts, amounts kept as strings, a name and an id) and fills them
 * either from a keyed archive stream or from an Android Parcel. decode matches members by key in
 * any order. The Parcel constructor and writeToParcel move the same seven fields in one fixed
 * positional order. DECODER and CREATOR are the entry points other code uses to build instances,
 * for example ShopSaleDoList when it reads its element array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopSaleDo implements Parcelable, Decoding
{
	public int onlineSanHuiCount;

	public int totalScanQuantity;

	public String consumeAmount;

	public String shopName;

	public String totalConsumeAmount;

	public int onlineDealGroupCount;

	public int shopId;

	public static final DecodingFactory<ShopSaleDo> DECODER = new DecodingFactory<ShopSaleDo>()
	{
		public ShopSaleDo[] createArray(int size){return new ShopSaleDo[size];}

		@SuppressWarnings("unchecked")
		public ShopSaleDo createInstance(int index){return index==0xd7cc ? new ShopSaleDo() : null;}
	};

	public static final Creator<ShopSaleDo> CREATOR = new Creator<ShopSaleDo>()
	{
		public ShopSaleDo createFromParcel(Parcel in){return new ShopSaleDo(in);}

		public ShopSaleDo[] newArray(int size){return new ShopSaleDo[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Each pass reads one 16-bit member key, and a key of zero or below ends the object.
			// Keys with no case go to skipAnyObject, which keeps the stream aligned on the next
			// member even when the archive carries extra fields.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x5304:
					onlineSanHuiCount = decoder.readInt();
					break;
				case 0x5e16:
					onlineDealGroupCount = decoder.readInt();
					break;
				case 0x795e:
					shopId = decoder.readInt();
					break;
				case 0x2a2c:
					totalScanQuantity = decoder.readInt();
					break;
				case 0xb0fb:
					consumeAmount = decoder.readString();
					break;
				case 0x2d83:
					shopName = decoder.readString();
					break;
				case 0x1bb1:
					totalConsumeAmount = decoder.readString();
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public ShopSaleDo()
	{
	}

	/**
	 * Reads in exactly the order writeToParcel writes: three ints, three strings, then shopId.
	 * Reordering either side alone shifts every later field.
	 */
	private ShopSaleDo(Parcel in)
	{
		onlineSanHuiCount = in.readInt();
		onlineDealGroupCount = in.readInt();
		totalScanQuantity = in.readInt();
		totalConsumeAmount = in.readString();
		consumeAmount = in.readString();
		shopName = in.readString();
		shopId = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(onlineSanHuiCount);
		out.writeInt(onlineDealGroupCount);
		out.writeInt(totalScanQuantity);
		out.writeString(totalConsumeAmount);
		out.writeString(consumeAmount);
		out.writeString(shopName);
		out.writeInt(shopId);
	}

	public int describeContents()
	{
		return 0;
	}
}
