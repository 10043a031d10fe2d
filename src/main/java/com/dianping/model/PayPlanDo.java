package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * One payment record. PayPlanRecordRes holds an array of these and builds the elements through
 * DECODER, both when decoding and when unparcelling.
 */
public class PayPlanDo implements Parcelable, Decoding {

  public static final DecodingFactory<PayPlanDo> DECODER = new DecodingFactory<PayPlanDo>() {
    public PayPlanDo[] createArray(int size) {
      return (new PayPlanDo[size]);
    }

    // Any hash other than the expected one gives null instead of an instance.
    public PayPlanDo createInstance(int hash16Value) {
      if (hash16Value == 19734) {
        return new PayPlanDo();
      }
      return null;
    }
  };
  public static final Parcelable.Creator<PayPlanDo> CREATOR = new Parcelable.Creator<PayPlanDo>() {
    public PayPlanDo createFromParcel(Parcel source) {
      return new PayPlanDo(source);
    }

    public PayPlanDo[] newArray(int size) {
      return new PayPlanDo[size];
    }
  };
  /**
   * 金额 元\n
   */
  public String amountStr;
  /**
   * 付款状态
   */
  public String payStatusStr;
  /**
   * 结算周期
   */
  public String settleTimeRangeStr;
  public String accountId;
  /**
   * 产品代码，结汇是6290\n
   */
  public int productCode;
  /**
   * 0:新商服 1, 商服 2, 新微商已经收款, 3,新微商计划支付\n
   */
  public int isOld;
  /**
   * 付款临时id
   */
  public int payPlanId;

  /**
   * <p>
   * Constructor for the 'payPlanDo'-decoding.
   * </p>
   */
  public PayPlanDo() {
  }

  /**
   * <p>
   * Constructor for the Parcel-readable 'payPlanDo'-decoding.
   * </p>
   */
  private PayPlanDo(Parcel in) {
    // Read order mirrors writeToParcel: four strings, then productCode, isOld and payPlanId as
    // ints. Reordering either side shifts every later field.
    this.amountStr = in.readString();
    this.payStatusStr = in.readString();
    this.settleTimeRangeStr = in.readString();
    this.accountId = in.readString();
    this.productCode = in.readInt();
    this.isOld = in.readInt();
    this.payPlanId = in.readInt();
  }

  /**
   * <p>
   * Unarchives this 'payPlanDo'-message using an 'Unarchiver'.
   * </p>
   */
  public void decode(Unarchiver unarchiver) throws ArchiveException {

    // Members missing from the stream keep their defaults, and a repeated member keeps the last
    // value.
    while (true) {
      // Read next member name; a non-positive hash ends this object.
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0) {
        return;
      }
      switch (hash16) {
        case 13383:
          this.isOld = unarchiver.readInt();
          continue;
        case 19942:
          this.payPlanId = unarchiver.readInt();
          continue;
        case 54915:
          this.accountId = unarchiver.readString();
          continue;
        case 36133:
          this.productCode = unarchiver.readInt();
          continue;
        case 18125:
          this.settleTimeRangeStr = unarchiver.readString();
          continue;
        case 24024:
          this.payStatusStr = unarchiver.readString();
          continue;
        case 35686:
          this.amountStr = unarchiver.readString();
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
   * Writes this 'payPlanDo'-message to a 'Parcel'.
   * </p>
   */
  public void writeToParcel(Parcel out, int flags) {
    // PayPlanRecordRes writes whole arrays of this type with writeTypedArray, so this layout is
    // also embedded inside its Parcel.
    out.writeString(this.amountStr);
    out.writeString(this.payStatusStr);
    out.writeString(this.settleTimeRangeStr);
    out.writeString(this.accountId);
    out.writeInt(this.productCode);
    out.writeInt(this.isOld);
    out.writeInt(this.payPlanId);
  }

  /**
   * <p>
   * Describe the kinds of special objects contained in this Parcelable's
   * marshaled representation.
   * </p>
   */
  public int describeContents() {
    return 0;
  }

}
