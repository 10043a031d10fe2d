/*
 * Wraps an array of DealGroupRevenueDo records. decode reads the array from an Unarchiver and uses
 * DealGroupRevenueDo.DECODER to build each element. The Parcel path writes the array with
 * writeTypedArray, and the private constructor rebuilds it with DealGroupRevenueDo.CREATOR, so the
 * element class controls how each item is encoded.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupRevenueDoList
  implements Parcelable, Decoding
{
  public static final DecodingFactory<DealGroupRevenueDoList> DECODER = new DecodingFactory<DealGroupRevenueDoList>()
  {
    public DealGroupRevenueDoList[] createArray(int size)
    {
      return new DealGroupRevenueDoList[size];
    }

    public DealGroupRevenueDoList createInstance(int hash)
    {
      // Only key 5868 yields an instance; other keys return null.
      if (hash == 5868)
        return new DealGroupRevenueDoList();
      return null;
    }
  };
  public static final Parcelable.Creator<DealGroupRevenueDoList> CREATOR = new Parcelable.Creator<DealGroupRevenueDoList>()
  {
    public DealGroupRevenueDoList createFromParcel(Parcel parcel)
    {
      return new DealGroupRevenueDoList(parcel);
    }

    public DealGroupRevenueDoList[] newArray(int size)
    {
      return new DealGroupRevenueDoList[size];
    }
  };
  /**
   * Stays null until decode meets the array key; a null array also passes through a Parcel as
   * null.
   */
  public DealGroupRevenueDo[] list;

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
        // A repeated array key replaces the earlier array rather than extending it.
        this.list = decoder.readArray(DealGroupRevenueDo.DECODER);
      }
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // typed form so that createTypedArray can read it back
    parcel.writeTypedArray(this.list, flags);
  }
  
  public DealGroupRevenueDoList() {}

  private DealGroupRevenueDoList(Parcel parcel) {
      this.list = parcel.createTypedArray(DealGroupRevenueDo.CREATOR);
    }
  
}
