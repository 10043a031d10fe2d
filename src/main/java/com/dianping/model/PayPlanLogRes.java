package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * Log lines for one payment plan plus payPlanStatus. payPlanLog stays null when that member is
 * absent from the stream.
 */
public class PayPlanLogRes implements Parcelable, Decoding {

  public static final DecodingFactory<PayPlanLogRes> DECODER = new DecodingFactory<PayPlanLogRes>() {
    public PayPlanLogRes[] createArray(int size) {
      return (new PayPlanLogRes[size]);
    }

    public PayPlanLogRes createInstance(int hash16Value) {
      if (hash16Value == 13189) {
        return new PayPlanLogRes();
      }
      return null;
    }
  };
  public static final Parcelable.Creator<PayPlanLogRes> CREATOR = new Parcelable.Creator<PayPlanLogRes>() {
    public PayPlanLogRes createFromParcel(Parcel source) {
      return new PayPlanLogRes(source);
    }

    public PayPlanLogRes[] newArray(int size) {
      return new PayPlanLogRes[size];
    }
  };
  /**
   * 添加文案\n
   */
  public String[] payPlanLog;
  /**
   * 1凉了，2还有\n
   */
  public int payPlanStatus;

  /**
   * <p>
   * Constructor for the 'payPlanLogRes'-decoding.
   * </p>
   */
  public PayPlanLogRes() {
  }

  /**
   * <p>
   * Constructor for the Parcel-readable 'payPlanLogRes'-decoding.
   * </p>
   */
  private PayPlanLogRes(Parcel in) {
    // Order must match writeToParcel: the array first, then the int. createStringArray gives null
    // when a null array was written, so payPlanLog can be null here too.
    this.payPlanLog = in.createStringArray();
    this.payPlanStatus = in.readInt();
  }

  /**
   * <p>
   * Unarchives this 'payPlanLogRes'-message using an 'Unarchiver'.
   * </p>
   */
  public void decode(Unarchiver unarchiver) throws ArchiveException {

    while (true) {
      // Read next member name; a non-positive hash ends this object.
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0) {
        return;
      }
      switch (hash16) {
        // The whole array replaces any earlier value. It is not appended to.
        case 32164:
          this.payPlanLog = unarchiver.readStringArray();
          continue;
        case 60861:
          this.payPlanStatus = unarchiver.readInt();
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
   * Writes this 'payPlanLogRes'-message to a 'Parcel'.
   * </p>
   */
  public void writeToParcel(Parcel out, int flags) {
    // writeStringArray records a null array as length -1, which createStringArray turns back into
    // null.
    out.writeStringArray(this.payPlanLog);
    out.writeInt(this.payPlanStatus);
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
