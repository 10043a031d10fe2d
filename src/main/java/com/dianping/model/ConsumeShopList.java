/*
 * Holds one page of ConsumeShop entries together with an end flag and the next start index, filled
 * from an archive stream or an Android Parcel. The list is decoded by handing each element to
 * ConsumeShop.DECODER, and is parceled as a typed array of ConsumeShop objects. Member and class
 * hashes here are written in decimal.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeShopList implements Parcelable, Decoding
{
  public static final DecodingFactory<ConsumeShopList> DECODER = new DecodingFactory<ConsumeShopList>()
  {
    public ConsumeShopList[] createArray(int length)
    {
      return new ConsumeShopList[length];
    }

    public ConsumeShopList createInstance(int hash16)
    {
      // Only this hash produces an instance; any other gives null.
      if (hash16 == 4621)
        return new ConsumeShopList();
      return null;
    }
  };
  public static final Creator<ConsumeShopList> CREATOR = new Creator<ConsumeShopList>()
  {
    public ConsumeShopList createFromParcel(Parcel in)
    {
      return new ConsumeShopList(in);
    }

    public ConsumeShopList[] newArray(int size)
    {
      return new ConsumeShopList[size];
    }
  };
  public boolean isEnd;
  public ConsumeShop[] list;
  public int nextStartIndex;

  public ConsumeShopList()
  {
  }

  private ConsumeShopList(Parcel in)
  {
    // The typed array comes first, then isEnd as an int, then nextStartIndex, matching
    // writeToParcel. Only an int of 1 turns back into true.
    this.list = in.createTypedArray(ConsumeShop.CREATOR);
    this.isEnd = in.readInt() == 1;
    this.nextStartIndex = in.readInt();
  }

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver unarchiver)
    throws ArchiveException
  {
    while (true)
    {
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        return;
      // The default branch is written first, but a Java switch still tries every case label before
      // falling back to it.
      switch (hash16)
      {
      default:
        unarchiver.skipAnyObject();
        break;
      case 9370:
        // readArray builds each element through ConsumeShop.DECODER, so the element type is fixed
        // by that factory.
        this.list = unarchiver.readArray(ConsumeShop.DECODER);
        break;
      case 3851:
        this.isEnd = unarchiver.readBoolean();
        break;
      case 22275:
        this.nextStartIndex = unarchiver.readInt();
        break;
      }
    }
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeTypedArray(this.list, flags);
    // isEnd is written as the int 1 or 0 because it is stored in the Parcel as an int.
    out.writeInt(this.isEnd ? 1 : 0);
    out.writeInt(this.nextStartIndex);
  }
}
