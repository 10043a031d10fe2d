/*
 * Carries paging details for a list of solution effects: record count, start and next start
 * indices, an end flag, an empty-list message and a query id. It extends ResultList, and its own
 * decode and Parcel methods read and write only the six fields declared here. decode matches
 * members by hash in any order. writeToParcel and the private Parcel constructor use one fixed
 * order, which differs from the order of the decode cases.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccuSolutionEffectDetailResponse extends ResultList {

  public static final DecodingFactory<AccuSolutionEffectDetailResponse> DECODER = new DecodingFactory<AccuSolutionEffectDetailResponse>() {
    public AccuSolutionEffectDetailResponse[] createArray(int size) {
      return new AccuSolutionEffectDetailResponse[size];
    }

    public AccuSolutionEffectDetailResponse createInstance(int hash16) {
      return hash16 == 0x48dc ? new AccuSolutionEffectDetailResponse() : null;
    }
  };

  public static final Parcelable.Creator<AccuSolutionEffectDetailResponse> CREATOR = new Parcelable.Creator<AccuSolutionEffectDetailResponse>() {
    public AccuSolutionEffectDetailResponse createFromParcel(Parcel in) {
      return new AccuSolutionEffectDetailResponse(in);
    }

    public AccuSolutionEffectDetailResponse[] newArray(int size) {
      return new AccuSolutionEffectDetailResponse[size];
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
      // The loop ends at a hash of zero or less, leaving any field that was not sent at 0, false
      // or null.
      if (index <= 0)
        break;
      switch (index) {
        case 6013:
          recordCount = u.readInt();
          break;
        case 3851:
          isEnd = u.readBoolean();
          break;
        case 42085:
          emptyMsg = u.readString();
          break;
        case 22275:
          nextStartIndex = u.readInt();
          break;
        case 11655:
          queryID = u.readString();
          break;
        case 43620:
          startIndex = u.readInt();
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  /**
   * The Parcel order is recordCount, startIndex, isEnd, nextStartIndex, emptyMsg, then queryID; it
   * need not match the decode cases, only the Parcel constructor.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(recordCount);
    out.writeInt(startIndex);
    // isEnd goes out as 1 or 0 and is read back as true only for 1.
    out.writeInt(isEnd ? 1 : 0);
    out.writeInt(nextStartIndex);
    out.writeString(emptyMsg);
    out.writeString(queryID);
  }

  public int describeContents() {
    return 0;
  }

  public int recordCount;
  public int startIndex;
  public boolean isEnd;
  /**
   * nextStartIndex is taken from the archive as sent; nothing here derives it from startIndex and
   * recordCount.
   */
  public int nextStartIndex;
  public String emptyMsg;
  public String queryID;

  public AccuSolutionEffectDetailResponse() {
  }

  /**
   * Reads four ints and two strings in the exact order writeToParcel wrote them, so a new field
   * must go at the same position on both sides.
   */
  private AccuSolutionEffectDetailResponse(Parcel in) {
    recordCount = in.readInt();
    startIndex = in.readInt();
    isEnd = in.readInt() == 1;
    nextStartIndex = in.readInt();
    emptyMsg = in.readString();
    queryID = in.readString();
  }

}
