/*
 * Carries three values (a time string, a trade type and an order id string). It decodes them from
 * an archive stream by integer key, or copies them through an Android Parcel in the fixed order
 * accountTimeStr, tradeType, orderId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopayOrderDetailReq implements Parcelable, Decoding {

  public static final DecodingFactory<MopayOrderDetailReq> DECODER = new DecodingFactory<MopayOrderDetailReq>() {

    public MopayOrderDetailReq[] createArray(int size) {
      return new MopayOrderDetailReq[size];
    }

    // Only code 21221 creates an instance; any other code gives null.
    public MopayOrderDetailReq createInstance(int what) {
      if (what == 21221) {
        return new MopayOrderDetailReq();
      } else {
        return null;
      }
    }

  };
  public String accountTimeStr;
  public int tradeType;
  public String orderId;

  /**
   * Key 38828 is read here as a string, whereas MopayOrderArrayDo reads the same key as an int, so
   * the type read depends on which class decodes. Unknown keys are skipped, and a key of zero or
   * less ends the loop.
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int what;
      what = u.readMemberHash16();
      if (what <= 0)
        break;

      switch (what) {
        case 26316:
          this.tradeType = u.readInt();
          break;
        case 38828:
          this.orderId = u.readString();
          break;
        case 49559:
          this.accountTimeStr = u.readString();
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  public static final Parcelable.Creator<MopayOrderDetailReq> CREATOR = new Parcelable.Creator<MopayOrderDetailReq>() {

    public MopayOrderDetailReq createFromParcel(Parcel in) {
      return new MopayOrderDetailReq(in);
    }

    public MopayOrderDetailReq[] newArray(int size) {
      return new MopayOrderDetailReq[size];
    }

  };

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.accountTimeStr);
    out.writeInt(this.tradeType);
    out.writeString(this.orderId);
  }

  public MopayOrderDetailReq() {
  }

  /**
   * Reads the two strings and the int in the same order writeToParcel writes them.
   */
  private MopayOrderDetailReq(Parcel in) {
    this.accountTimeStr = in.readString();
    this.tradeType = in.readInt();
    this.orderId = in.readString();
  }

}
