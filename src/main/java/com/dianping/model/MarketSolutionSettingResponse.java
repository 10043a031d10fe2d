/*
 * Holds two long values, enableEndTime and enableBeginTime. They are decoded by member hash from
 * the archive and copied through a Parcel as two consecutive longs. Nothing ties the two together,
 * so whatever pair is received is kept as is.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketSolutionSettingResponse implements Parcelable, Decoding {

  public static final DecodingFactory<MarketSolutionSettingResponse> DECODER = new DecodingFactory<MarketSolutionSettingResponse>() {
    @Override
    public MarketSolutionSettingResponse[] createArray(int size) {
      return new MarketSolutionSettingResponse[size];
    }

    @Override
    public MarketSolutionSettingResponse createInstance(int type) {
      return type == 0x8A2F ? new MarketSolutionSettingResponse() : null;
    }
  };

  public static final Parcelable.Creator<MarketSolutionSettingResponse> CREATOR = new Parcelable.Creator<MarketSolutionSettingResponse>() {
    @Override
    public MarketSolutionSettingResponse createFromParcel(Parcel source) {
        return new MarketSolutionSettingResponse(source);
    }

    @Override
    public MarketSolutionSettingResponse[] newArray(int size) {
        return new MarketSolutionSettingResponse[size];
    }
  };

  /**
   * <p>Hex:71A9</p>
   */
  public long enableEndTime;
  /**
   * <p>Hex:F8B8</p>
   */
  public long enableBeginTime;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x71A9:
          // readLong keeps the full 64-bit value. Each field stays 0 if its hash never appears.
          this.enableEndTime = decoder.readLong();
          break;
        case 0xF8B8:
          this.enableBeginTime = decoder.readLong();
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
    // End is written before begin, and the constructor reads them in that same order. Swapping
    // only one side would silently exchange the two values, because both are longs and nothing
    // detects the mix-up.
    out.writeLong(enableEndTime);
    out.writeLong(enableBeginTime);
  }

  public MarketSolutionSettingResponse() {
  }

  private MarketSolutionSettingResponse(Parcel in) {
    this.enableEndTime = in.readLong();
    this.enableBeginTime = in.readLong();
  }
}
