/*
 * Holds one page of payment records plus the account, bank card and shop details that come with
 * them. decode fills the fields from a keyed archive stream, reading the record list as nested
 * PayPlanDo objects through PayPlanDo.DECODER, while writeToParcel and the private Parcel
 * constructor move the same fields positionally, the list through PayPlanDo.CREATOR. Paging state
 * sits in isEnd, nextStartIndex and totalPageCount, which this class only stores and passes on.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PayPlanRecordRes implements Parcelable, Decoding {

  /**
   * Creates an instance only for type key 26095; any other key yields null.
   */
  public static final DecodingFactory<PayPlanRecordRes> DECODER = new DecodingFactory<PayPlanRecordRes>() {
    public PayPlanRecordRes[] createArray(int size) {
      return (new PayPlanRecordRes[size]);
    }

    public PayPlanRecordRes createInstance(int hash16Value) {
      if (hash16Value == 26095) {
        return new PayPlanRecordRes();
      }
      return null;
    }
  };
  /**
   * Rebuilds an instance from a Parcel by delegating to the private constructor.
   */
  public static final Parcelable.Creator<PayPlanRecordRes> CREATOR = new Parcelable.Creator<PayPlanRecordRes>() {
    public PayPlanRecordRes createFromParcel(Parcel source) {
      return new PayPlanRecordRes(source);
    }

    public PayPlanRecordRes[] newArray(int size) {
      return new PayPlanRecordRes[size];
    }
  };
  /**
   * 付款记录
   */
  public PayPlanDo[] list;
  /**
   * 是否为最后一页
   */
  public boolean isEnd;
  /**
   * 下一页起始index
   */
  public int nextStartIndex;
  /**
   * 总页数
   */
  public int totalPageCount;
  public int bankAccountId;
  /**
   * 银行账户
   */
  public String bankAccountName;
  /**
   * 银行卡状态，0无卡，1有卡\n
   */
  public int bankCardStatus;
  /**
   * Fields from here down carry no comments of their own; each is matched by its own archive key
   * in decode and has a fixed slot in the Parcel order.
   */
  public String nextPayDateStr;
  /**
   * Arrives as a boolean in the archive but is stored in a Parcel as int 1 or 0.
   */
  public boolean canWithDrawNow;
  /**
   * 结汇提现
   */
  public String settleCycleAndWithDrawTypeStr;
  public String bankName;
  public String bankNumber;
  public String currentShopName;
  public String queryEndTimeStr;
  public String phoneNumber;
  public String currentAccountId;
  public int currentProductCode;
  public String settleType;
  public String balanceStr;
  public int currentShopId;
  public int currentCustomerId;

  /**
   * <p>
   * Constructor for the 'payPlanRecordRes'-decoding.
   * </p>
   */
  public PayPlanRecordRes() {
  }

  /**
   * <p>
   * Constructor for the Parcel-readable 'payPlanRecordRes'-decoding.
   * </p>
   */
  private PayPlanRecordRes(Parcel in) {
    // The Parcel order differs from the declaration order: it starts with queryEndTimeStr,
    // phoneNumber and currentShopName, so reads must follow writeToParcel, not the field list
    // above.
    this.queryEndTimeStr = in.readString();
    this.phoneNumber = in.readString();
    this.currentShopName = in.readString();
    this.bankName = in.readString();
    this.bankNumber = in.readString();
    // createTypedArray reads the element count and each PayPlanDo in the layout writeTypedArray
    // produced, so this line must stay at the same position as the list write.
    this.list = in.createTypedArray(PayPlanDo.CREATOR);
    // Booleans travel as ints; only 1 becomes true, so a written 0 comes back false.
    this.isEnd = (in.readInt() == 1);
    this.nextStartIndex = in.readInt();
    this.totalPageCount = in.readInt();
    this.bankAccountId = in.readInt();
    this.bankAccountName = in.readString();
    this.bankCardStatus = in.readInt();
    this.nextPayDateStr = in.readString();
    this.canWithDrawNow = (in.readInt() == 1);
    this.settleCycleAndWithDrawTypeStr = in.readString();
    this.settleType = in.readString();
    this.balanceStr = in.readString();
    this.currentAccountId = in.readString();
    this.currentProductCode = in.readInt();
    this.currentShopId = in.readInt();
    this.currentCustomerId = in.readInt();
  }

  /**
   * <p>
   * Unarchives this 'payPlanRecordRes'-message using an 'Unarchiver'.
   * </p>
   */
  public void decode(Unarchiver unarchiver) throws ArchiveException {

    // Members may arrive in any order and unlisted keys are skipped; absent members keep defaults
    // such as null, 0 or false.
    while (true) {
      // Read next member name; a non-positive hash ends this object.
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0) {
        return;
      }
      switch (hash16) {
        case 64626:
          this.bankAccountName = unarchiver.readString();
          continue;
        case 52918:
          this.bankAccountId = unarchiver.readInt();
          continue;
        case 31955:
          this.bankCardStatus = unarchiver.readInt();
          continue;
        case 38064:
          this.totalPageCount = unarchiver.readInt();
          continue;
        case 3851:
          this.isEnd = unarchiver.readBoolean();
          continue;
        case 22275:
          this.nextStartIndex = unarchiver.readInt();
          continue;
        case 59451:
          this.settleCycleAndWithDrawTypeStr = unarchiver.readString();
          continue;
        case 40180:
          this.nextPayDateStr = unarchiver.readString();
          continue;
        case 10344:
          this.settleType = unarchiver.readString();
          continue;
        case 37861:
          this.canWithDrawNow = unarchiver.readBoolean();
          continue;
        // Keys 19968 and 64626 are the same ones PayPlanDetailRes maps to bankName and
        // bankAccountName.
        case 19968:
          this.bankName = unarchiver.readString();
          continue;
        case 56944:
          this.currentAccountId = unarchiver.readString();
          continue;
        case 32594:
          this.bankNumber = unarchiver.readString();
          continue;
        case 30243:
          this.currentProductCode = unarchiver.readInt();
          continue;
        case 39254:
          this.currentShopName = unarchiver.readString();
          continue;
        case 9370:
          // Nested records are built by PayPlanDo.DECODER, which creates an instance only for its
          // own type key 19734.
          this.list = unarchiver.readArray(PayPlanDo.DECODER);
          continue;
        case 32377:
          this.phoneNumber = unarchiver.readString();
          continue;
        case 27694:
          this.queryEndTimeStr = unarchiver.readString();
          continue;
        case 15802:
          this.balanceStr = unarchiver.readString();
          continue;
        case 44481:
          this.currentShopId = unarchiver.readInt();
          continue;
        case 56065:
          this.currentCustomerId = unarchiver.readInt();
          continue;
        // Encoded properties that did not match any of the keys
        // above.  We need to read a value out of the stream so
        // that the unarchiver can read the next key in sequence.
        default:
          unarchiver.skipAnyObject();
          continue;
      }
    }
  }

  /**
   * <p>
   * Writes this 'payPlanRecordRes'-message to a 'Parcel'.
   * </p>
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.queryEndTimeStr);
    out.writeString(this.phoneNumber);
    out.writeString(this.currentShopName);
    out.writeString(this.bankName);
    out.writeString(this.bankNumber);
    // The flags passed in are forwarded to each PayPlanDo write.
    out.writeTypedArray(this.list, flags);
    // For example isEnd true is written as 1, and the constructor's readInt() == 1 turns it back
    // into true.
    out.writeInt(this.isEnd ? 1 : 0);
    out.writeInt(this.nextStartIndex);
    out.writeInt(this.totalPageCount);
    out.writeInt(this.bankAccountId);
    out.writeString(this.bankAccountName);
    out.writeInt(this.bankCardStatus);
    out.writeString(this.nextPayDateStr);
    out.writeInt(this.canWithDrawNow ? 1 : 0);
    out.writeString(this.settleCycleAndWithDrawTypeStr);
    out.writeString(this.settleType);
    out.writeString(this.balanceStr);
    out.writeString(this.currentAccountId);
    out.writeInt(this.currentProductCode);
    out.writeInt(this.currentShopId);
    out.writeInt(this.currentCustomerId);
  }

  /**
   * <p>
   * Describe the kinds of special objects contained in this Parcelable's
   * marshaled representation.
   * </p>
   */
  public int describeContents() {
    // No file descriptors are written, only strings, ints and the typed PayPlanDo array, so 0 is
    // returned.
    return 0;
  }

}
