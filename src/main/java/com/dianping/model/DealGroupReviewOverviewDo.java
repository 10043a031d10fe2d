/*
 * Holds six values: dealGroupId, reviewAmount and four strings, including avgScore and price,
 * which are kept as text rather than numbers. decode fills them from an Unarchiver key by key.
 * writeToParcel and the private constructor behind CREATOR copy them to and from an Android Parcel
 * in one shared order. DECODER creates empty instances by key for enclosing decoders.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupReviewOverviewDo
  implements Parcelable, Decoding
{
  public static final DecodingFactory<DealGroupReviewOverviewDo> DECODER = new DecodingFactory<DealGroupReviewOverviewDo>()
  {
    public DealGroupReviewOverviewDo[] createArray(int size)
    {
      return new DealGroupReviewOverviewDo[size];
    }

    public DealGroupReviewOverviewDo createInstance(int hash)
    {
      // Only key 7263 yields an instance; other keys return null.
      if (hash == 7263)
        return new DealGroupReviewOverviewDo();
      return null;
    }
  };
  public static final Parcelable.Creator<DealGroupReviewOverviewDo> CREATOR = new Parcelable.Creator<DealGroupReviewOverviewDo>()
  {
    public DealGroupReviewOverviewDo createFromParcel(Parcel parcel)
    {
      return new DealGroupReviewOverviewDo(parcel);
    }

    public DealGroupReviewOverviewDo[] newArray(int size)
    {
      return new DealGroupReviewOverviewDo[size];
    }
  };
  public String avgScore;
  public int dealGroupId;
  public String dealGroupShortTitle;
  public String price;
  public int reviewAmount;
  public String saleBeginDate;

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    // Reads until a key of zero or less; missing keys leave their fields at 0 or null, and
    // unmatched keys fall to the default branch.
    while (true)
    {
      int hash = decoder.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash)
      {
      default:
        // Skipping the values of unknown keys keeps the reader aligned on the next key, so extra
        // fields in the stream do not break decoding.
        decoder.skipAnyObject();
        break;
      case 24015:
        this.avgScore = decoder.readString();
        break;
      case 760:
        this.reviewAmount = decoder.readInt();
        break;
      case 59624:
        this.saleBeginDate = decoder.readString();
        break;
      case 50613:
        this.price = decoder.readString();
        break;
      case 63235:
        this.dealGroupShortTitle = decoder.readString();
        break;
      case 28306:
        this.dealGroupId = decoder.readInt();
      }
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // Writes dealGroupId, dealGroupShortTitle, saleBeginDate, price, reviewAmount and avgScore in
    // that order, matching the constructor below.
    parcel.writeInt(this.dealGroupId);
    parcel.writeString(this.dealGroupShortTitle);
    parcel.writeString(this.saleBeginDate);
    parcel.writeString(this.price);
    parcel.writeInt(this.reviewAmount);
    parcel.writeString(this.avgScore);
  }

  public DealGroupReviewOverviewDo() {}

  private DealGroupReviewOverviewDo(Parcel parcel)
  {
    // Must read in writeToParcel's order; swapping the price and saleBeginDate lines would not
    // fail but would load each string into the other field.
    this.dealGroupId = parcel.readInt();
    this.dealGroupShortTitle = parcel.readString();
    this.saleBeginDate = parcel.readString();
    this.price = parcel.readString();
    this.reviewAmount = parcel.readInt();
    this.avgScore = parcel.readString();
  }
}
