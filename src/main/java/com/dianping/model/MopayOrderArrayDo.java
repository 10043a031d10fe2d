/*
 * Holds one order record: voucher, shop and order ids, a long id, account and serial strings,
 * amount texts, a trade time string, a trade type and a shop name. decode fills it from an archive
 * stream by integer key. writeToParcel and the private Parcel constructor copy the same twelve
 * fields by position, in one shared order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MopayOrderArrayDo implements Parcelable, Decoding {

  public static final DecodingFactory<MopayOrderArrayDo> DECODER = new DecodingFactory<MopayOrderArrayDo>() {

    public MopayOrderArrayDo[] createArray(int size) {
      return new MopayOrderArrayDo[size];
    }

    // Code 44290 yields a fresh instance; other codes yield null.
    public MopayOrderArrayDo createInstance(int what) {
      if (what == 44290) {
        return new MopayOrderArrayDo();
      } else {
        return null;
      }
    }

  };
  public int voucherId;
  public int shopId;
  /**
   * newOrderId is a long: decode reads it with readLong and the Parcel side uses
   * writeLong/readLong, while orderId stays an int. Using the wrong width on either side would
   * shift every Parcel value that follows.
   */
  public long newOrderId;
  public String accountId;
  public String serialNumber;
  public String amountComment;
  public String tradeTimeStr;
  public int tradeType;
  public String shopName;
  public String settleAmountStr;
  public String userPayAmountStr;
  public int orderId;

  /**
   * Reads until a key of zero or less; keys outside the twelve listed are skipped with
   * skipAnyObject. Amounts and the trade time arrive as strings, so no number or date parsing
   * happens here.
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int what;
      what = u.readMemberHash16();
      if (what <= 0)
        break;

      switch (what) {
        case 6447:
          this.tradeTimeStr = u.readString();
          break;
        case 11651:
          this.shopName = u.readString();
          break;
        case 26316:
          this.tradeType = u.readInt();
          break;
        case 29176:
          this.voucherId = u.readInt();
          break;
        case 31070:
          this.shopId = u.readInt();
          break;
        case 38828:
          this.orderId = u.readInt();
          break;
        case 40056:
          this.settleAmountStr = u.readString();
          break;
        case 45765:
          this.userPayAmountStr = u.readString();
          break;
        case 48951:
          this.amountComment = u.readString();
          break;
        case 54915:
          this.accountId = u.readString();
          break;
        case 56500:
          this.serialNumber = u.readString();
          break;
        case 63800:
          this.newOrderId = u.readLong();
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  public static final Parcelable.Creator<MopayOrderArrayDo> CREATOR = new Parcelable.Creator<MopayOrderArrayDo>() {

    public MopayOrderArrayDo createFromParcel(Parcel in) {
      return new MopayOrderArrayDo(in);
    }

    public MopayOrderArrayDo[] newArray(int size) {
      return new MopayOrderArrayDo[size];
    }

  };

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.voucherId);
    out.writeInt(this.shopId);
    out.writeLong(this.newOrderId);
    out.writeString(this.accountId);
    out.writeString(this.serialNumber);
    out.writeString(this.amountComment);
    out.writeString(this.tradeTimeStr);
    out.writeInt(this.tradeType);
    out.writeString(this.shopName);
    out.writeString(this.settleAmountStr);
    out.writeString(this.userPayAmountStr);
    out.writeInt(this.orderId);
  }

  public MopayOrderArrayDo() {
  }

  /**
   * Must mirror writeToParcel step for step. For example, voucherId is the first int read, orderId
   * is the last, and newOrderId is the only long in between.
   */
  private MopayOrderArrayDo(Parcel in) {
    this.voucherId = in.readInt();
    this.shopId = in.readInt();
    this.newOrderId = in.readLong();
    this.accountId = in.readString();
    this.serialNumber = in.readString();
    this.amountComment = in.readString();
    this.tradeTimeStr = in.readString();
    this.tradeType = in.readInt();
    this.shopName = in.readString();
    this.settleAmountStr = in.readString();
    this.userPayAmountStr = in.readString();
    this.orderId = in.readInt();
  }

}
