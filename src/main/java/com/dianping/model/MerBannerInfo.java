/*
 * Bundles an int with an array of MerchantBanner. The array is decoded through
 * MerchantBanner.DECODER, and both values pass through a Parcel, the array as a typed array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MerBannerInfo implements Parcelable, Decoding {

  public static final DecodingFactory<MerBannerInfo> DECODER = new DecodingFactory<MerBannerInfo>() {
    @Override
    public MerBannerInfo[] createArray(int size) {
      return new MerBannerInfo[size];
    }

    @Override
    public MerBannerInfo createInstance(int type) {
      return type == 0xC6F1 ? new MerBannerInfo() : null;
    }
  };

  public static final Parcelable.Creator<MerBannerInfo> CREATOR = new Parcelable.Creator<MerBannerInfo>() {
    @Override
    public MerBannerInfo createFromParcel(Parcel source) {
        return new MerBannerInfo(source);
    }

    @Override
    public MerBannerInfo[] newArray(int size) {
        return new MerBannerInfo[size];
    }
  };

  /**
   * <p>Hex:0C91</p>
   */
  public int refreshTime;
  /**
   * <p>Hex:B185</p>
   */
  public MerchantBanner[] banners;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x0C91:
          this.refreshTime = decoder.readInt();
          break;
        case 0xB185:
          // Each element is built and decoded by MerchantBanner.DECODER. The field stays null if
          // the member is missing.
          this.banners = decoder.readArray(MerchantBanner.DECODER);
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
    // The int comes before the array here and in the constructor. createTypedArray returns null
    // when a null array was written.
    out.writeInt(refreshTime);
    out.writeTypedArray(banners, flags);
  }

  public MerBannerInfo() {
  }

  private MerBannerInfo(Parcel in) {
    this.refreshTime = in.readInt();
    this.banners = in.createTypedArray(MerchantBanner.CREATOR);
  }
}
