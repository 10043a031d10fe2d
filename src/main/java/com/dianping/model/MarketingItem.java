/*
 * Describes one entry made of two ints and seven strings. MarketingModel decodes arrays of it
 * through DECODER and rebuilds them from a Parcel through CREATOR. decode maps each member hash to
 * a field, and the Parcel pair writes and reads the nine fields in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketingItem implements Parcelable, Decoding {

  public static final DecodingFactory<MarketingItem> DECODER = new DecodingFactory<MarketingItem>() {
    @Override
    public MarketingItem[] createArray(int size) {
      return new MarketingItem[size];
    }

    @Override
    public MarketingItem createInstance(int type) {
      // Tag 0x7305 is the only one that produces an item. MarketingModel's readArray relies on
      // this factory for each element.
      return type == 0x7305 ? new MarketingItem() : null;
    }
  };

  public static final Parcelable.Creator<MarketingItem> CREATOR = new Parcelable.Creator<MarketingItem>() {
    @Override
    public MarketingItem createFromParcel(Parcel source) {
        return new MarketingItem(source);
    }

    @Override
    public MarketingItem[] newArray(int size) {
        return new MarketingItem[size];
    }
  };

  /**
   * <p>Hex:9E79</p>
   */
  public int modelType;
  /**
   * <p>Hex:9024</p>
   */
  public String mainTitle;
  /**
   * <p>Hex:A56A</p>
   */
  public String urlName;
  /**
   * <p>Hex:4D4E</p>
   */
  public String url;
  /**
   * <p>Hex:945F</p>
   */
  public int showType;
  /**
   * <p>Hex:4D8C</p>
   */
  public String unit;
  /**
   * <p>Hex:01DF</p>
   */
  public String showContent;
  /**
   * <p>Hex:475E</p>
   */
  public String subTitle;
  /**
   * <p>Hex:36E9</p>
   */
  public String title;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    // The loop ends at a hash of zero or below. Strings the stream omits stay null and ints stay
    // 0, so code reading title, url and the other strings must allow null.
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x9E79:
          this.modelType = decoder.readInt();
          break;
        case 0x9024:
          this.mainTitle = decoder.readString();
          break;
        case 0xA56A:
          this.urlName = decoder.readString();
          break;
        case 0x4D4E:
          this.url = decoder.readString();
          break;
        case 0x945F:
          this.showType = decoder.readInt();
          break;
        case 0x4D8C:
          this.unit = decoder.readString();
          break;
        case 0x01DF:
          this.showContent = decoder.readString();
          break;
        case 0x475E:
          this.subTitle = decoder.readString();
          break;
        case 0x36E9:
          this.title = decoder.readString();
          break;
        default:
          // Skipping the value of an unrecognized member keeps the later known members readable.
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
    // The order is modelType, mainTitle, urlName, url, showType, unit, showContent, subTitle,
    // title. The constructor must read in exactly this sequence, because ints and strings are
    // interleaved and one misplaced read corrupts every later field.
    out.writeInt(modelType);
    out.writeString(mainTitle);
    out.writeString(urlName);
    out.writeString(url);
    out.writeInt(showType);
    out.writeString(unit);
    out.writeString(showContent);
    out.writeString(subTitle);
    out.writeString(title);
  }

  public MarketingItem() {
  }

  private MarketingItem(Parcel in) {
    this.modelType = in.readInt();
    this.mainTitle = in.readString();
    this.urlName = in.readString();
    this.url = in.readString();
    this.showType = in.readInt();
    this.unit = in.readString();
    this.showContent = in.readString();
    this.subTitle = in.readString();
    this.title = in.readString();
  }
}
