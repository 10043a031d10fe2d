/*
 * Holds one review entry of seven values, three ints and four strings. decode fills them from an
 * Unarchiver, and the private constructor that CREATOR calls fills them from an Android Parcel.
 * writeToParcel is that constructor's counterpart, and both must keep the same field order.
 * DECODER creates empty instances by key for enclosing decoders.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupReviewDetailDo
  implements Parcelable, Decoding
{
  public static final DecodingFactory<DealGroupReviewDetailDo> DECODER = new DecodingFactory<DealGroupReviewDetailDo>()
  {
    public DealGroupReviewDetailDo[] createArray(int size)
    {
      return new DealGroupReviewDetailDo[size];
    }

    public DealGroupReviewDetailDo createInstance(int hash)
    {
      // Only key 47712 gives an instance; other keys return null.
      if (hash == 47712)
        return new DealGroupReviewDetailDo();
      return null;
    }
  };
  public static final Parcelable.Creator<DealGroupReviewDetailDo> CREATOR = new Parcelable.Creator<DealGroupReviewDetailDo>()
  {
    public DealGroupReviewDetailDo createFromParcel(Parcel parcel)
    {
      return new DealGroupReviewDetailDo(parcel);
    }

    public DealGroupReviewDetailDo[] newArray(int size)
    {
      return new DealGroupReviewDetailDo[size];
    }
  };
  /**
   * Kept as an int, not a boolean, both in the stream and in the Parcel.
   */
  public int canReplay;
  public String lastDate;
  public String merchantReplyBody;
  public String reviewBody;
  public int reviewId;
  public int score;
  public String userNickName;

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver decoder)
    throws ArchiveException
  {
    // Reads until readMemberHash16 returns zero or less; fields whose keys do not appear stay 0 or
    // null, and a repeated key keeps its last value.
    while (true)
    {
      int hash = decoder.readMemberHash16();
      if (hash <= 0)
        return;
      switch (hash)
      {
      default:
        // Skipping the values of unknown keys keeps the reader positioned on the next key; the
        // order of cases has no effect.
        decoder.skipAnyObject();
        break;
      case 19122:
        this.score = decoder.readInt();
        break;
      case 9652:
        this.userNickName = decoder.readString();
        break;
      case 4351:
        this.reviewBody = decoder.readString();
        break;
      case 6907:
        this.reviewId = decoder.readInt();
        break;
      case 49518:
        this.canReplay = decoder.readInt();
        break;
      case 9313:
        this.merchantReplyBody = decoder.readString();
        break;
      case 45906:
        this.lastDate = decoder.readString();
      }
    }
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // Writes reviewId, reviewBody, merchantReplyBody, canReplay, lastDate, userNickName and score
    // in that order; a null string written here comes back as null when read.
    parcel.writeInt(this.reviewId);
    parcel.writeString(this.reviewBody);
    parcel.writeString(this.merchantReplyBody);
    parcel.writeInt(this.canReplay);
    parcel.writeString(this.lastDate);
    parcel.writeString(this.userNickName);
    parcel.writeInt(this.score);
  }
  
  public DealGroupReviewDetailDo() {}

  private DealGroupReviewDetailDo(Parcel parcel) {
      this.reviewId = parcel.readInt();
      this.reviewBody = parcel.readString();
      this.merchantReplyBody = parcel.readString();
      this.canReplay = parcel.readInt();
      this.lastDate = parcel.readString();
      this.userNickName = parcel.readString();
      this.score = parcel.readInt();
    }
  
}
