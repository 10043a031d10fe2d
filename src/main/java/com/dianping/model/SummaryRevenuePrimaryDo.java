/*
 * Pairs a date string with a consumed-amount string, decodable from a keyed archive stream and
 * passed through a Parcel. The archive path matches members by key in any order. The Parcel path
 * is positional, with consumeAmount first and date second on both sides.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SummaryRevenuePrimaryDo implements Parcelable, Decoding
{
	public String date;

	public String consumeAmount;

	public static final DecodingFactory<SummaryRevenuePrimaryDo> DECODER = new DecodingFactory<SummaryRevenuePrimaryDo>()
	{
		public SummaryRevenuePrimaryDo[] createArray(int size){return new SummaryRevenuePrimaryDo[size];}

		@SuppressWarnings("unchecked")
		public SummaryRevenuePrimaryDo createInstance(int index){return index==0xddad ? new SummaryRevenuePrimaryDo() : null;}
	};

	public static final Creator<SummaryRevenuePrimaryDo> CREATOR = new Creator<SummaryRevenuePrimaryDo>()
	{
		public SummaryRevenuePrimaryDo createFromParcel(Parcel in){return new SummaryRevenuePrimaryDo(in);}

		public SummaryRevenuePrimaryDo[] newArray(int size){return new SummaryRevenuePrimaryDo[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Zero or negative keys end the loop; unknown keys are skipped so that the following
			// members are still read correctly.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x63ee:
					date = decoder.readString();
					break;
				case 0xb0fb:
					consumeAmount = decoder.readString();
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public SummaryRevenuePrimaryDo()
	{
	}

	private SummaryRevenuePrimaryDo(Parcel in)
	{
		// The order must mirror writeToParcel. Because both fields are strings, a mismatch would
		// not fail; it would swap the date and the amount.
		consumeAmount = in.readString();
		date = in.readString();
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(consumeAmount);
		out.writeString(date);
	}

	public int describeContents()
	{
		return 0;
	}
}
