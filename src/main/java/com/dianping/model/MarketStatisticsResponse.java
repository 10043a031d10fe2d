/*
 * Holds two int counters decoded from the archive by member hash and carried across a Parcel as
 * two consecutive ints.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketStatisticsResponse implements Parcelable, Decoding {

  public static final DecodingFactory<MarketStatisticsResponse> DECODER = new DecodingFactory<MarketStatisticsResponse>() {
    @Override
    public MarketStatisticsResponse[] createArray(int size) {
      return new MarketStatisticsResponse[size];
    }

    @Override
    public MarketStatisticsResponse createInstance(int type) {
      // Any tag other than 0xCE98 gets null instead of an instance.
      return type == 0xCE98 ? new MarketStatisticsResponse() : null;
    }
  };

  public static final Parcelable.Creator<MarketStatisticsResponse> CREATOR = new Parcelable.Creator<MarketStatisticsResponse>() {
    @Override
    public MarketStatisticsResponse createFromParcel(Parcel source) {
        return new MarketStatisticsResponse(source);
    }

    @Override
    public MarketStatisticsResponse[] newArray(int size) {
        return new MarketStatisticsResponse[size];
    }
  };

  /**
   * <p>Hex:781F</p>
   */
  public int remainPushTimes;
  /**
   * <p>Hex:18B9</p>
   */
  public int finishPushNums;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    // A stream whose first hash is zero or below leaves both counters at 0. Unknown hashes are
    // skipped so the loop can reach the next member.
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x781F:
          this.remainPushTimes = decoder.readInt();
          break;
        case 0x18B9:
          this.finishPushNums = decoder.readInt();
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
    // The Parcel layout is remainPushTimes then finishPushNums, mirrored in the constructor. Both
    // are plain ints, so a swap on one side would go unnoticed.
    out.writeInt(remainPushTimes);
    out.writeInt(finishPushNums);
  }

  public MarketStatisticsResponse() {
  }

  private MarketStatisticsResponse(Parcel in) {
    this.remainPushTimes = in.readInt();
    this.finishPushNums = in.readInt();
  }
}
