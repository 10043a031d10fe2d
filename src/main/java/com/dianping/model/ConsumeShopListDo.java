/*
 * Carries paging state for a list result: record count, start index, end flag, next start index, a
 * message for an empty result and a query id. It decodes with the same member hashes as
 * ConsumeProjectListDo (written here in decimal) and uses the same six-field Parcel layout. It
 * extends ResultList, but neither decode nor writeToParcel calls the superclass version.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeShopListDo extends ResultList
{
  public static final DecodingFactory<ConsumeShopListDo> DECODER = new DecodingFactory<ConsumeShopListDo>()
  {
    public ConsumeShopListDo[] createArray(int length)
    {
      return new ConsumeShopListDo[length];
    }

    public ConsumeShopListDo createInstance(int hash16)
    {
      // Any class hash other than this one gives null.
      if (hash16 == 42591)
        return new ConsumeShopListDo();
      return null;
    }
  };
  public static final Parcelable.Creator<ConsumeShopListDo> CREATOR = new Parcelable.Creator<ConsumeShopListDo>()
  {
    public ConsumeShopListDo createFromParcel(Parcel in)
    {
      return new ConsumeShopListDo(in);
    }

    public ConsumeShopListDo[] newArray(int size)
    {
      return new ConsumeShopListDo[size];
    }
  };
  public String emptyMsg;
  public boolean isEnd;
  public int nextStartIndex;
  public String queryID;
  public int recordCount;
  public int startIndex;

  public ConsumeShopListDo()
  {
  }

  /**
   * Four ints come first (isEnd as 0 or 1), then emptyMsg and queryID, in writeToParcel's order.
   */
  private ConsumeShopListDo(Parcel in)
  {
    this.recordCount = in.readInt();
    this.startIndex = in.readInt();
    this.isEnd = in.readInt() == 1;
    this.nextStartIndex = in.readInt();
    this.emptyMsg = in.readString();
    this.queryID = in.readString();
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
      // Fields whose keys never arrive keep their defaults of 0, false or null. A hash of zero or
      // less ends the loop.
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        return;
      switch (hash16)
      {
      // The value of an unknown key is skipped so later members still line up.
      default:
        unarchiver.skipAnyObject();
        break;
      case 6013:
        this.recordCount = unarchiver.readInt();
        break;
      case 43620:
        this.startIndex = unarchiver.readInt();
        break;
      case 42085:
        this.emptyMsg = unarchiver.readString();
        break;
      case 3851:
        this.isEnd = unarchiver.readBoolean();
        break;
      case 22275:
        this.nextStartIndex = unarchiver.readInt();
        break;
      case 11655:
        this.queryID = unarchiver.readString();
        break;
      }
    }
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(this.recordCount);
    out.writeInt(this.startIndex);
    // Only 1 reads back as true in the constructor, so true must be written as 1.
    out.writeInt(this.isEnd ? 1 : 0);
    out.writeInt(this.nextStartIndex);
    out.writeString(this.emptyMsg);
    out.writeString(this.queryID);
  }
}
