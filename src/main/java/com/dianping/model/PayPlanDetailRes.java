/*
 * Holds one payment-plan detail record as public fields and fills them in two ways: decode reads a
 * keyed archive stream through an Unarchiver, and the private Parcel constructor reads back what
 * writeToParcel wrote. DECODER creates an empty instance for the archive layer and CREATOR
 * rebuilds one from a Parcel, so the two paths share the fields but not a format. Archive decoding
 * matches members by 16-bit key in any order, while the Parcel path is purely positional.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PayPlanDetailRes implements Parcelable, Decoding {

  /**
   * Factory used by the archive layer; it creates an instance only for type key 22208 and returns
   * null for any other key, so a caller must be ready for null.
   */
  public static final DecodingFactory<PayPlanDetailRes> DECODER = new DecodingFactory<PayPlanDetailRes>() {
    public PayPlanDetailRes[] createArray(int size) {
      return (new PayPlanDetailRes[size]);
    }

    public PayPlanDetailRes createInstance(int hash16Value) {
      if (hash16Value == 22208) {
        return new PayPlanDetailRes();
      }
      return null;
    }
  };
  /**
   * Parcel entry point; createFromParcel delegates to the private constructor, which must read
   * fields in exactly the order writeToParcel writes them.
   */
  public static final Parcelable.Creator<PayPlanDetailRes> CREATOR = new Parcelable.Creator<PayPlanDetailRes>() {
    public PayPlanDetailRes createFromParcel(Parcel source) {
      return new PayPlanDetailRes(source);
    }

    public PayPlanDetailRes[] newArray(int size) {
      return new PayPlanDetailRes[size];
    }
  };
  /**
   * 划款金额调整（前付款扣除）
   */
  public String formerDeductAmountStr;
  /**
   * 划款金额调整（其他）
   */
  public int financialAdjustmentCode;
  /**
   * 保证金代码，0无
   */
  public int guaranteeCode;
  /**
   * 历史扣款代码，0无**
   */
  public int deductCode;
  /**
   * 1-本次划款有收入转提现的情况，0其他\n
   */
  public int incomeCode;
  /**
   * Account identifier kept as text; archive key 54915 fills it, the same key PayPlanDo maps to
   * its own accountId.
   */
  public String accountId;
  /**
   * 付款临时id
   */
  public int payPlanId;
  /**
   * 银行名称
   */
  public String bankName;
  /**
   * 划款金额调整（其他）
   */
  public String financialAdjustmentStr;
  /**
   * 保证金金额
   */
  public String guaranteeAmountStr;
  /**
   * 历史扣款金额
   */
  public String deductAmountStr;
  /**
   * 收入转提现
   */
  public String incomeAmountStr;
  /**
   * 付款结算期间
   */
  public String settleRange;
  /**
   * 付款状态
   */
  public String payStatus;
  /**
   * 付款日期
   */
  public String payDateStr;
  /**
   * 银行卡号
   */
  public String bankAccountNo;
  /**
   * 银行账户
   */
  public String bankAccountName;
  /**
   * 付款金额
   */
  public String payPlanAmountStr;

  /**
   * <p>
   * Constructor for the 'payPlanDetailRes'-decoding.
   * </p>
   */
  public PayPlanDetailRes() {
  }

  /**
   * <p>
   * Constructor for the Parcel-readable 'payPlanDetailRes'-decoding.
   * </p>
   */
  private PayPlanDetailRes(Parcel in) {
    // Reads are positional because a Parcel carries no field names, so this sequence of readString
    // and readInt calls mirrors writeToParcel one for one; moving, adding or dropping a line here
    // without the same change there shifts every later field onto the wrong value.
    this.formerDeductAmountStr = in.readString();
    this.financialAdjustmentCode = in.readInt();
    this.guaranteeCode = in.readInt();
    this.deductCode = in.readInt();
    this.incomeCode = in.readInt();
    this.accountId = in.readString();
    this.payPlanId = in.readInt();
    this.bankName = in.readString();
    this.financialAdjustmentStr = in.readString();
    this.guaranteeAmountStr = in.readString();
    this.deductAmountStr = in.readString();
    this.incomeAmountStr = in.readString();
    this.settleRange = in.readString();
    this.payStatus = in.readString();
    this.payDateStr = in.readString();
    this.bankAccountNo = in.readString();
    this.bankAccountName = in.readString();
    this.payPlanAmountStr = in.readString();
  }

  /**
   * <p>
   * Unarchives this 'payPlanDetailRes'-message using an 'Unarchiver'.
   * </p>
   */
  public void decode(Unarchiver unarchiver) throws ArchiveException {

    // Loops until the stream signals the end of this object; fields whose keys never appear keep
    // their Java defaults, null for strings and 0 for ints.
    while (true) {
      // Read next member name; a non-positive hash ends this object.
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0) {
        return;
      }
      switch (hash16) {
        case 60116:
          this.financialAdjustmentCode = unarchiver.readInt();
          continue;
        case 54427:
          this.guaranteeCode = unarchiver.readInt();
          continue;
        case 53843:
          this.deductCode = unarchiver.readInt();
          continue;
        case 39590:
          this.incomeCode = unarchiver.readInt();
          continue;
        case 19942:
          // Key 19942 is shared with PayPlanDo and PayPlanLogReq, which also map it to payPlanId.
          this.payPlanId = unarchiver.readInt();
          continue;
        case 54915:
          this.accountId = unarchiver.readString();
          continue;
        case 19968:
          this.bankName = unarchiver.readString();
          continue;
        case 34365:
          this.financialAdjustmentStr = unarchiver.readString();
          continue;
        case 50219:
          this.guaranteeAmountStr = unarchiver.readString();
          continue;
        case 53449:
          this.deductAmountStr = unarchiver.readString();
          continue;
        case 22808:
          this.incomeAmountStr = unarchiver.readString();
          continue;
        case 64626:
          this.bankAccountName = unarchiver.readString();
          continue;
        case 3662:
          this.payPlanAmountStr = unarchiver.readString();
          continue;
        case 52808:
          this.bankAccountNo = unarchiver.readString();
          continue;
        case 10275:
          this.payStatus = unarchiver.readString();
          continue;
        case 7367:
          this.settleRange = unarchiver.readString();
          continue;
        case 4724:
          this.payDateStr = unarchiver.readString();
          continue;
        case 22705:
          this.formerDeductAmountStr = unarchiver.readString();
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
   * Writes this 'payPlanDetailRes'-message to a 'Parcel'.
   * </p>
   */
  public void writeToParcel(Parcel out, int flags) {
    // Write order is the contract with the Parcel constructor; for example the fifth value written
    // is incomeCode and the fifth value read fills incomeCode, so a new field must be added at the
    // same position in both places.
    out.writeString(this.formerDeductAmountStr);
    out.writeInt(this.financialAdjustmentCode);
    out.writeInt(this.guaranteeCode);
    out.writeInt(this.deductCode);
    out.writeInt(this.incomeCode);
    out.writeString(this.accountId);
    out.writeInt(this.payPlanId);
    out.writeString(this.bankName);
    out.writeString(this.financialAdjustmentStr);
    out.writeString(this.guaranteeAmountStr);
    out.writeString(this.deductAmountStr);
    out.writeString(this.incomeAmountStr);
    out.writeString(this.settleRange);
    out.writeString(this.payStatus);
    out.writeString(this.payDateStr);
    out.writeString(this.bankAccountNo);
    out.writeString(this.bankAccountName);
    out.writeString(this.payPlanAmountStr);
  }

  /**
   * <p>
   * Describe the kinds of special objects contained in this Parcelable's
   * marshaled representation.
   * </p>
   */
  public int describeContents() {
    // Returns 0 because the Parcel holds only strings and ints, with no file descriptors.
    return 0;
  }

}
