package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * Request holding isOld and payPlanId. Both stay 0 when not decoded or set.
 */
public class PayPlanLogReq implements Parcelable, Decoding {

  public static final DecodingFactory<PayPlanLogReq> DECODER = new DecodingFactory<PayPlanLogReq>() {
    public PayPlanLogReq[] createArray(int size) {
      return (new PayPlanLogReq[size]);
    }

    // Returns null for any hash other than the expected one.
    public PayPlanLogReq createInstance(int hash16Value) {
      if (hash16Value == 13187) {
        return new PayPlanLogReq();
      }
      return null;
    }
  };
  public static final Parcelable.Creator<PayPlanLogReq> CREATOR = new Parcelable.Creator<PayPlanLogReq>() {
    public PayPlanLogReq createFromParcel(Parcel source) {
      return new PayPlanLogReq(source);
    }

    public PayPlanLogReq[] newArray(int size) {
      return new PayPlanLogReq[size];
    }
  };
  /**
   * 0:新商服 1, 老商服 2, 新微商已经收款, 3,新微商计划支付\n
   */
  public int isOld;
  /**
   * 付款临时id
   */
  public int payPlanId;

  /**
   * <p>
   * Constructor for the 'payPlanLogReq'-decoding.
   * </p>
   */
  public PayPlanLogReq() {
  }

  /**
   * <p>
   * Constructor for the Parcel-readable 'payPlanLogReq'-decoding.
   * </p>
   */
  private PayPlanLogReq(Parcel in) {
    // Two ints, read in the order writeToParcel writes them. Since both are plain ints, swapping
    // either side silently swaps isOld and payPlanId instead of failing.
    this.isOld = in.readInt();
    this.payPlanId = in.readInt();
  }

  /**
   * <p>
   * Unarchives this 'payPlanLogReq'-message using an 'Unarchiver'.
   * </p>
   */
  public void decode(Unarchiver unarchiver) throws ArchiveException {

    // Uses the same keys as PayPlanDo for isOld and payPlanId. Unknown members are skipped.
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
   * Writes this 'payPlanLogReq'-message to a 'Parcel'.
   * </p>
   */
  public void writeToParcel(Parcel out, int flags) {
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
