/*
 * Carries six values on top of ResultList: three ints for counts and indexes, one more int, a
 * boolean and two strings. They are decoded from the archive by member hash and carried through a
 * Parcel. decode, writeToParcel and the Parcel constructor handle only the fields declared here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketSolutionEffectDetailResponse extends ResultList {

  public static final DecodingFactory<MarketSolutionEffectDetailResponse> DECODER = new DecodingFactory<MarketSolutionEffectDetailResponse>() {
    @Override
    public MarketSolutionEffectDetailResponse[] createArray(int size) {
      return new MarketSolutionEffectDetailResponse[size];
    }

    @Override
    public MarketSolutionEffectDetailResponse createInstance(int type) {
      // Returns an instance only for tag 0x729C; any other tag gives null.
      return type == 0x729C ? new MarketSolutionEffectDetailResponse() : null;
    }
  };

  public static final Parcelable.Creator<MarketSolutionEffectDetailResponse> CREATOR = new Parcelable.Creator<MarketSolutionEffectDetailResponse>() {
    @Override
    public MarketSolutionEffectDetailResponse createFromParcel(Parcel source) {
        return new MarketSolutionEffectDetailResponse(source);
    }

    @Override
    public MarketSolutionEffectDetailResponse[] newArray(int size) {
        return new MarketSolutionEffectDetailResponse[size];
    }
  };

  /**
   * <p>Hex:177D</p>
   */
  public int recordCount;
  /**
   * <p>Hex:AA64</p>
   */
  public int startIndex;
  /**
   * <p>Hex:0F0B</p>
   */
  public boolean isEnd;
  /**
   * <p>Hex:5703</p>
   */
  public int nextStartIndex;
  /**
   * <p>Hex:A465</p>
   */
  public String emptyMsg;
  /**
   * <p>Hex:2D87</p>
   */
  public String queryID;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    // Values are matched by hash, not by position, so the order of the cases does not affect
    // decoding, unlike the Parcel path. The loop stops on a hash of zero or below, and unknown
    // hashes are skipped.
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x0F0B:
          // isEnd stays false if its hash never appears in the stream.
          this.isEnd = decoder.readBoolean();
          break;
        case 0x177D:
          this.recordCount = decoder.readInt();
          break;
        case 0x2D87:
          this.queryID = decoder.readString();
          break;
        case 0x5703:
          this.nextStartIndex = decoder.readInt();
          break;
        case 0xA465:
          this.emptyMsg = decoder.readString();
          break;
        case 0xAA64:
          this.startIndex = decoder.readInt();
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
    out.writeInt(recordCount);
    out.writeInt(startIndex);
    // The boolean goes out as the int 1 or 0. The constructor treats only 1 as true, so any other
    // int reads back as false.
    out.writeInt(isEnd ? 1 : 0);
    out.writeInt(nextStartIndex);
    out.writeString(emptyMsg);
    out.writeString(queryID);
  }

  public MarketSolutionEffectDetailResponse() {
  }

  private MarketSolutionEffectDetailResponse(Parcel in) {
    // After the ResultList no-arg constructor, the fields are read in the order writeToParcel
    // wrote them: recordCount, startIndex, isEnd, nextStartIndex, emptyMsg, queryID.
    super();
    this.recordCount = in.readInt();
    this.startIndex = in.readInt();
    this.isEnd = (1 == in.readInt());
    this.nextStartIndex = in.readInt();
    this.emptyMsg = in.readString();
    this.queryID = in.readString();
  }
}
