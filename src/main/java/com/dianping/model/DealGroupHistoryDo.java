/*
 * Holds one record of six values: type, dealGroupId, consumeCount, salesCount, consumeAmount and
 * date. decode fills them from an Unarchiver stream, and the private constructor that CREATOR
 * calls fills them from an Android Parcel. writeToParcel is that constructor's counterpart, and
 * the two must list the fields in the same order. DECODER lets an enclosing decoder, such as the
 * readArray call in DealGroupHistoryDoList, create empty instances by key before decoding them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupHistoryDo
  implements Parcelable, Decoding
{
  public static final DecodingFactory<DealGroupHistoryDo> DECODER = new DecodingFactory<DealGroupHistoryDo>()
  {
    public DealGroupHistoryDo[] createArray(int size)
    {
      return new DealGroupHistoryDo[size];
    }

    public DealGroupHistoryDo createInstance(int hash)
    {
      // Only key 7747 produces an instance; any other key returns null.
      if (hash == 7747)
        return new DealGroupHistoryDo();
      return null;
    }
  };
  public static final Parcelable.Creator<DealGroupHistoryDo> CREATOR = new Parcelable.Creator<DealGroupHistoryDo>()
  {
    public DealGroupHistoryDo createFromParcel(Parcel parcel)
    {
      return new DealGroupHistoryDo(parcel);
    }

    public DealGroupHistoryDo[] newArray(int size)
    {
      return new DealGroupHistoryDo[size];
    }
  };
  public String consumeAmount;
  public int consumeCount;
  public String date;
  public int dealGroupId;
  public int salesCount;
  public int type;

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    // Loops until readMemberHash16 returns zero or less; a key that does not appear leaves its
    // field at 0 or null, and a key that repeats overwrites the earlier value.
    while (true)
    {
      int hash = decoder.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash)
      {
      default:
        // Skips the value of an unrecognised key so that decoding resumes at the next key; the
        // order of cases in this switch has no effect.
        decoder.skipAnyObject();
        break;
      case 882:
        this.type = decoder.readInt();
        break;
      case 45307:
        this.consumeAmount = decoder.readString();
        break;
      case 945:
        this.consumeCount = decoder.readInt();
        break;
      case 24624:
        this.salesCount = decoder.readInt();
        break;
      case 25582:
        this.date = decoder.readString();
        break;
      case 28306:
        this.dealGroupId = decoder.readInt();
      }
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // Writes type, consumeAmount, consumeCount, salesCount, date and dealGroupId in that order,
    // which must match the Parcel constructor below.
    parcel.writeInt(this.type);
    parcel.writeString(this.consumeAmount);
    parcel.writeInt(this.consumeCount);
    parcel.writeInt(this.salesCount);
    parcel.writeString(this.date);
    parcel.writeInt(this.dealGroupId);
  }
  
  public DealGroupHistoryDo() {}

  private DealGroupHistoryDo(Parcel parcel) {
      this.type = parcel.readInt();
      this.consumeAmount = parcel.readString();
      this.consumeCount = parcel.readInt();
      this.salesCount = parcel.readInt();
      this.date = parcel.readString();
      this.dealGroupId = parcel.readInt();
    }
  
}
