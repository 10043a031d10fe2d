/*
 * Groups an array of MarketingItem with two strings. The array is decoded through
 * MarketingItem.DECODER and passes through a Parcel as a typed array rebuilt with
 * MarketingItem.CREATOR, while the strings travel as plain Parcel strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketingModel implements Parcelable, Decoding {

  public static final DecodingFactory<MarketingModel> DECODER = new DecodingFactory<MarketingModel>() {
    @Override
    public MarketingModel[] createArray(int size) {
      return new MarketingModel[size];
    }

    @Override
    public MarketingModel createInstance(int type) {
      return type == 0xE645 ? new MarketingModel() : null;
    }
  };

  public static final Parcelable.Creator<MarketingModel> CREATOR = new Parcelable.Creator<MarketingModel>() {
    @Override
    public MarketingModel createFromParcel(Parcel source) {
        return new MarketingModel(source);
    }

    @Override
    public MarketingModel[] newArray(int size) {
        return new MarketingModel[size];
    }
  };

  /**
   * <p>Hex:F30A</p>
   */
  public MarketingItem[] marketingItems;
  /**
   * <p>Hex:D623</p>
   */
  public String marketingTitleUrl;
  /**
   * <p>Hex:0405</p>
   */
  public String marketingTitleName;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0xF30A:
          // readArray creates and decodes each element with MarketingItem.DECODER. If the member
          // is absent, the field stays null.
          this.marketingItems = decoder.readArray(MarketingItem.DECODER);
          break;
        case 0xD623:
          this.marketingTitleUrl = decoder.readString();
          break;
        case 0x0405:
          this.marketingTitleName = decoder.readString();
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
    // The typed array goes first, before both strings. The constructor reads it back with
    // createTypedArray and the item CREATOR, which is why element class names are not written.
    out.writeTypedArray(marketingItems, flags);
    out.writeString(marketingTitleUrl);
    out.writeString(marketingTitleName);
  }

  public MarketingModel() {
  }

  private MarketingModel(Parcel in) {
    this.marketingItems = in.createTypedArray(MarketingItem.CREATOR);
    this.marketingTitleUrl = in.readString();
    this.marketingTitleName = in.readString();
  }
}
