/*
 * Holds the same six values as DealGroupHistoryDo and reads them from an Unarchiver with the same
 * keys, but writes them to a Parcel in a different order. decode fills the public fields key by
 * key. writeToParcel and the private constructor behind CREATOR copy them to and from a Parcel,
 * and DECODER creates empty instances for enclosing decoders. Because the Parcel orders differ, a
 * Parcel written by one of the two classes cannot be read correctly by the other's CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupRevenueDo
  implements Parcelable, Decoding
{
  public static final DecodingFactory<DealGroupRevenueDo> DECODER = new DecodingFactory<DealGroupRevenueDo>()
  {
    public DealGroupRevenueDo[] createArray(int size)
    {
      return new DealGroupRevenueDo[size];
    }

    public DealGroupRevenueDo createInstance(int hash)
    {
      // Only key 784 gives an instance; any other key returns null.
      if (hash == 784)
        return new DealGroupRevenueDo();
      return null;
    }
  };
  public static final Parcelable.Creator<DealGroupRevenueDo> CREATOR = new Parcelable.Creator<DealGroupRevenueDo>()
  {
    public DealGroupRevenueDo createFromParcel(Parcel parcel)
    {
      return new DealGroupRevenueDo(parcel);
    }

    public DealGroupRevenueDo[] newArray(int size)
    {
      return new DealGroupRevenueDo[size];
    }
  };
  public int consumeCount;
  public String consumeAmount;
  public String date;
  public int salesCount;
  public int dealGroupId;
  public int type;

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    // Stops at the first key of zero or below; keys that are absent leave their fields at 0 or
    // null.
    while (true)
    {
      int hash = decoder.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash)
      {
      default:
        // Values with unrecognised keys are skipped so the stream stays aligned on the next key.
        decoder.skipAnyObject();
        break;
      case 45307:
        this.consumeAmount = decoder.readString();
        break;
      case 882:
        this.type = decoder.readInt();
        break;
      case 945:
        this.consumeCount = decoder.readInt();
        break;
      case 24624:
        this.salesCount = decoder.readInt();
        break;
      case 28306:
        this.dealGroupId = decoder.readInt();
        break;
      case 25582:
        this.date = decoder.readString();
      }
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // Writes consumeAmount, type, dealGroupId, salesCount, consumeCount and date in that order.
    // The constructor below reads the same order, so a change on one side needs the same change on
    // the other.
    parcel.writeString(this.consumeAmount);
    parcel.writeInt(this.type);
    parcel.writeInt(this.dealGroupId);
    parcel.writeInt(this.salesCount);
    parcel.writeInt(this.consumeCount);
    parcel.writeString(this.date);
  }
  
  public DealGroupRevenueDo() {}

  private DealGroupRevenueDo(Parcel parcel) {
      this.consumeAmount = parcel.readString();
      this.type = parcel.readInt();
      this.dealGroupId = parcel.readInt();
      this.salesCount = parcel.readInt();
      this.consumeCount = parcel.readInt();
      this.date = parcel.readString();
    }
}
