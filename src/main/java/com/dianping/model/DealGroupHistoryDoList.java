/*
 * Wraps an array of DealGroupHistoryDo records. decode reads the array from an Unarchiver and uses
 * the element class's DECODER to build each item. On the Parcel side, writeToParcel writes the
 * array with writeTypedArray, and the private constructor rebuilds it with the element class's
 * CREATOR. Each element is therefore encoded by DealGroupHistoryDo's own methods.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupHistoryDoList
  implements Parcelable, Decoding
{
  public static final DecodingFactory<DealGroupHistoryDoList> DECODER = new DecodingFactory<DealGroupHistoryDoList>()
  {
    public DealGroupHistoryDoList[] createArray(int size)
    {
      return new DealGroupHistoryDoList[size];
    }

    public DealGroupHistoryDoList createInstance(int hash)
    {
      // Only key 37481 yields an instance; other keys return null.
      if (hash == 37481)
        return new DealGroupHistoryDoList();
      return null;
    }
  };
  public static final Parcelable.Creator<DealGroupHistoryDoList> CREATOR = new Parcelable.Creator<DealGroupHistoryDoList>()
  {
    public DealGroupHistoryDoList createFromParcel(Parcel parcel)
    {
      return new DealGroupHistoryDoList(parcel);
    }

    public DealGroupHistoryDoList[] newArray(int size)
    {
      return new DealGroupHistoryDoList[size];
    }
  };
  /**
   * Stays null when decoding meets no array key; writeTypedArray and createTypedArray carry that
   * null through a Parcel unchanged.
   */
  public DealGroupHistoryDo[] list;

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    while (true)
    {
      int hash = decoder.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash)
      {
      default:
        decoder.skipAnyObject();
        break;
      case 9370:
        // A second array key replaces the whole array rather than appending to it.
        this.list = decoder.readArray(DealGroupHistoryDo.DECODER);
      }
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // typed form so that createTypedArray can read it back
    parcel.writeTypedArray(this.list, flags);
  }
  
  public DealGroupHistoryDoList() {}

  private DealGroupHistoryDoList(Parcel parcel) {
      this.list = parcel.createTypedArray(DealGroupHistoryDo.CREATOR);
    }
  
}
