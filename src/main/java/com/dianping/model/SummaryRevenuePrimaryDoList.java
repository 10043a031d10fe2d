/*
 * Holds an array of SummaryRevenuePrimaryDo entries. decode reads it with
 * SummaryRevenuePrimaryDo.DECODER and the Parcel path with SummaryRevenuePrimaryDo.CREATOR, so
 * that class sets the element format. The array is the only state, and it stays null until one of
 * these paths fills it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SummaryRevenuePrimaryDoList implements Parcelable, Decoding
{
	public SummaryRevenuePrimaryDo[] list;

	public static final DecodingFactory<SummaryRevenuePrimaryDoList> DECODER = new DecodingFactory<SummaryRevenuePrimaryDoList>()
	{
		public SummaryRevenuePrimaryDoList[] createArray(int size){return new SummaryRevenuePrimaryDoList[size];}

		@SuppressWarnings("unchecked")
		public SummaryRevenuePrimaryDoList createInstance(int index){return index==0x2e4 ? new SummaryRevenuePrimaryDoList() : null;}
	};

	public static final Creator<SummaryRevenuePrimaryDoList> CREATOR = new Creator<SummaryRevenuePrimaryDoList>()
	{
		public SummaryRevenuePrimaryDoList createFromParcel(Parcel in){return new SummaryRevenuePrimaryDoList(in);}

		public SummaryRevenuePrimaryDoList[] newArray(int size){return new SummaryRevenuePrimaryDoList[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Keys at or below zero end decoding; keys other than the list key are skipped with
			// skipAnyObject.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x249a:
					list = decoder.readArray(SummaryRevenuePrimaryDo.DECODER);
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public SummaryRevenuePrimaryDoList()
	{
	}

	private SummaryRevenuePrimaryDoList(Parcel in)
	{
		list = in.createTypedArray(SummaryRevenuePrimaryDo.CREATOR);
	}

	public void writeToParcel(Parcel out, int flags)
	{
		// writeTypedArray writes the elements so that createTypedArray in the private constructor
		// can rebuild them with the element CREATOR.
		out.writeTypedArray(list, flags);
	}

	public int describeContents()
	{
		return 0;
	}
}
