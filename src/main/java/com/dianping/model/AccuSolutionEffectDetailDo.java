/*
 * Pairs a marketing effect list with the solution it belongs to, so both arrive as one object.
 * decode hands each nested member to the DECODER of MarketEffectListDo or AccuSolutionDo. The
 * Parcel path nests them with writeParcelable and readParcelable, so the inner types' own Parcel
 * code decides how their fields travel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccuSolutionEffectDetailDo implements Parcelable, Decoding {

  public static final DecodingFactory<AccuSolutionEffectDetailDo> DECODER = new DecodingFactory<AccuSolutionEffectDetailDo>() {
    public AccuSolutionEffectDetailDo[] createArray(int size) {
      return new AccuSolutionEffectDetailDo[size];
    }

    public AccuSolutionEffectDetailDo createInstance(int hash16) {
      return hash16 == 0x4a52 ? new AccuSolutionEffectDetailDo() : null;
    }
  };

  public static final Parcelable.Creator<AccuSolutionEffectDetailDo> CREATOR = new Parcelable.Creator<AccuSolutionEffectDetailDo>() {
    public AccuSolutionEffectDetailDo createFromParcel(Parcel in) {
      return new AccuSolutionEffectDetailDo(in);
    }

    public AccuSolutionEffectDetailDo[] newArray(int size) {
      return new AccuSolutionEffectDetailDo[size];
    }
  };

  /**
   * Reads members by their 16-bit hash until the end marker; unknown members are skipped.
   *
   * @param u the archive to read from
   * @throws ArchiveException if the archive cannot be read
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int index = u.readMemberHash16();
      if (index <= 0)
        break;
      switch (index) {
        case 24854:
          // Each nested member is decoded by the matching type's DECODER from the same archive,
          // and a member missing from the stream leaves its field null.
          marketEffectListDo = u.readObject(MarketEffectListDo.DECODER);
          break;
        case 36513:
          accurateMarketSolutionDo = u.readObject(AccuSolutionDo.DECODER);
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  public void writeToParcel(Parcel out, int flags) {
    // The two Parcelables are written back to back, marketEffectListDo first, and the constructor
    // must read them in that order because each read casts to its own class.
    out.writeParcelable(marketEffectListDo, flags);
    out.writeParcelable(accurateMarketSolutionDo, flags);
  }

  public int describeContents() {
    return 0;
  }

  public MarketEffectListDo marketEffectListDo;
  public AccuSolutionDo accurateMarketSolutionDo;

  public AccuSolutionEffectDetailDo() {
  }

  private AccuSolutionEffectDetailDo(Parcel in) {
    // Each read resolves its class through a SingleClassLoader built for the expected type, and a
    // null written by writeParcelable reads back as null.
    marketEffectListDo = (MarketEffectListDo) in.readParcelable(new SingleClassLoader(MarketEffectListDo.class));
    accurateMarketSolutionDo = (AccuSolutionDo) in.readParcelable(new SingleClassLoader(AccuSolutionDo.class));
  }

}
