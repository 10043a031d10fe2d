/*
 * Wraps an array of PushStatus. It decodes the array from an archive via PushStatus.DECODER or
 * rebuilds it from a Parcel via PushStatus.CREATOR, and the array is the class's only state.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SoundStatusList implements Parcelable, Decoding
{
	public PushStatus[] list;

	public static final DecodingFactory<SoundStatusList> DECODER = new DecodingFactory<SoundStatusList>()
	{
		public SoundStatusList[] createArray(int size){return new SoundStatusList[size];}

		@SuppressWarnings("unchecked")
		public SoundStatusList createInstance(int index){return index==0x518e ? new SoundStatusList() : null;}
	};

	public static final Creator<SoundStatusList> CREATOR = new Creator<SoundStatusList>()
	{
		public SoundStatusList createFromParcel(Parcel in){return new SoundStatusList(in);}

		public SoundStatusList[] newArray(int size){return new SoundStatusList[size];}

	};

	public void decode(Unarchiver decoder) throws ArchiveException
	{
		while (true)
		{
			// Decoding ends on a key of zero or less. Any key other than the list key is skipped,
			// which leaves list null if no list arrives.
			int index = decoder.readMemberHash16();
			if (index <= 0) break;
			switch (index)
			{
				case 0x249a:
					list = decoder.readArray(PushStatus.DECODER);
					break;
				default:
					decoder.skipAnyObject();
					break;
			}
		}
	}

	public SoundStatusList()
	{
	}

	private SoundStatusList(Parcel in)
	{
		// Reads what writeTypedArray wrote, one PushStatus per slot.
		list = in.createTypedArray(PushStatus.CREATOR);
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeTypedArray(list, flags);
	}

	public int describeContents()
	{
		return 0;
	}
}
