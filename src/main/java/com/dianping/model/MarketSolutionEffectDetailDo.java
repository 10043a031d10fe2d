/*
 * Pairs an array of MarketEffectDo with one nested MarketSolutionDo. Both are decoded from the
 * archive by handing off to their DECODER factories, and both pass through a Parcel, the first as
 * a typed array and the second as a nested Parcelable. The nested types do their own field-level
 * work, so this class only routes by member hash and keeps the write and read order aligned.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketSolutionEffectDetailDo implements Parcelable, Decoding {

  public static final DecodingFactory<MarketSolutionEffectDetailDo> DECODER = new DecodingFactory<MarketSolutionEffectDetailDo>() {
    @Override
    public MarketSolutionEffectDetailDo[] createArray(int size) {
      return new MarketSolutionEffectDetailDo[size];
    }

    @Override
    public MarketSolutionEffectDetailDo createInstance(int type) {
      return type == 0x5D8E ? new MarketSolutionEffectDetailDo() : null;
    }
  };

  public static final Parcelable.Creator<MarketSolutionEffectDetailDo> CREATOR = new Parcelable.Creator<MarketSolutionEffectDetailDo>() {
    @Override
    public MarketSolutionEffectDetailDo createFromParcel(Parcel source) {
        return new MarketSolutionEffectDetailDo(source);
    }

    @Override
    public MarketSolutionEffectDetailDo[] newArray(int size) {
        return new MarketSolutionEffectDetailDo[size];
    }
  };

  /**
   * <p>Hex:4609</p>
   */
  public MarketEffectDo[] marketEffectListDos;
  /**
   * <p>Hex:8183</p>
   */
  public MarketSolutionDo marketSolutionDo;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x4609:
          // readArray uses MarketEffectDo.DECODER to create and decode each element.
          this.marketEffectListDos = decoder.readArray(MarketEffectDo.DECODER);
          break;
        case 0x8183:
          this.marketSolutionDo = decoder.readObject(MarketSolutionDo.DECODER);
          break;
        default:
          decoder.skipAnyObject();
      }
    }
  }

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // writeTypedArray stores the length and then each element without class names, so the read
    // side must name the element CREATOR. A null array is written as length -1 and comes back as
    // null.
    out.writeTypedArray(marketEffectListDos, flags);
    // writeParcelable records the class name before the contents, which is why the constructor
    // passes a class loader built for MarketSolutionDo when reading it back. A null field comes
    // back as null.
    out.writeParcelable(marketSolutionDo, flags);
  }

  public MarketSolutionEffectDetailDo() {
  }

  private MarketSolutionEffectDetailDo(Parcel in) {
    this.marketEffectListDos = in.createTypedArray(MarketEffectDo.CREATOR);
    this.marketSolutionDo = in.readParcelable(new SingleClassLoader(MarketSolutionDo.class));
  }
}
