/*
 * Holds one record of nine scalar fields. The archive reader fills it by creating an empty
 * instance through DECODER and then calling decode, while CREATOR rebuilds it from an Android
 * Parcel through the private constructor. writeToParcel writes it back out. The Parcel path is
 * positional, so writeToParcel and the Parcel constructor must walk the fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketSolutionDo implements Parcelable, Decoding {

  /**
   * Archive factory: createArray sizes arrays for array reads, and createInstance returns a fresh
   * object only for type tag 0x8183, and null for any other tag.
   */
  public static final DecodingFactory<MarketSolutionDo> DECODER = new DecodingFactory<MarketSolutionDo>() {
    @Override
    public MarketSolutionDo[] createArray(int size) {
      return new MarketSolutionDo[size];
    }

    @Override
    public MarketSolutionDo createInstance(int type) {
      return type == 0x8183 ? new MarketSolutionDo() : null;
    }
  };

  public static final Parcelable.Creator<MarketSolutionDo> CREATOR = new Parcelable.Creator<MarketSolutionDo>() {
    @Override
    public MarketSolutionDo createFromParcel(Parcel source) {
        return new MarketSolutionDo(source);
    }

    @Override
    public MarketSolutionDo[] newArray(int size) {
        return new MarketSolutionDo[size];
    }
  };

  /**
   * <p>Hex:8113</p>
   */
  public int marketSolutionId;
  /**
   * <p>Hex:CE9D</p>
   */
  public int canBeCanceled;
  /**
   * <p>Hex:C4B2</p>
   */
  public String statusStr;
  /**
   * <p>Hex:2820</p>
   */
  public int status;
  /**
   * <p>Hex:D18A</p>
   */
  public String giftTypeName;
  /**
   * <p>Hex:522E</p>
   */
  public String discountAmount;
  /**
   * <p>Hex:49B7</p>
   */
  public String userGroupName;
  /**
   * <p>Hex:8767</p>
   */
  public int userGroupId;
  /**
   * <p>Hex:1256</p>
   */
  public String triggerTime;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    // Reads 16-bit member hashes until one is zero or negative, which ends the object. Each known
    // hash stores the value that follows into its field. A hash seen twice keeps the later value,
    // and fields absent from the stream keep their defaults (0 for ints, null for strings).
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x8113:
          this.marketSolutionId = decoder.readInt();
          break;
        case 0xCE9D:
          this.canBeCanceled = decoder.readInt();
          break;
        case 0xC4B2:
          this.statusStr = decoder.readString();
          break;
        case 0x2820:
          this.status = decoder.readInt();
          break;
        case 0xD18A:
          this.giftTypeName = decoder.readString();
          break;
        case 0x522E:
          this.discountAmount = decoder.readString();
          break;
        case 0x49B7:
          this.userGroupName = decoder.readString();
          break;
        case 0x8767:
          this.userGroupId = decoder.readInt();
          break;
        case 0x1256:
          this.triggerTime = decoder.readString();
          break;
        default:
          // Every hash, even an unknown one, is followed by a value. Skipping that value keeps the
          // reader aligned on the next hash, so members this class does not know do not break
          // decoding.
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
    // The write order here is a contract with the Parcel constructor below. Inserting, removing or
    // reordering a write without the matching read shifts every later value. Null strings are
    // allowed and come back as null from readString.
    out.writeInt(marketSolutionId);
    out.writeInt(canBeCanceled);
    out.writeString(statusStr);
    out.writeInt(status);
    out.writeString(giftTypeName);
    out.writeString(discountAmount);
    out.writeString(userGroupName);
    out.writeInt(userGroupId);
    out.writeString(triggerTime);
  }

  /**
   * Left empty for DECODER.createInstance; decode fills the fields afterward.
   */
  public MarketSolutionDo() {
  }

  private MarketSolutionDo(Parcel in) {
    this.marketSolutionId = in.readInt();
    this.canBeCanceled = in.readInt();
    this.statusStr = in.readString();
    this.status = in.readInt();
    this.giftTypeName = in.readString();
    this.discountAmount = in.readString();
    this.userGroupName = in.readString();
    this.userGroupId = in.readInt();
    this.triggerTime = in.readString();
  }
}
