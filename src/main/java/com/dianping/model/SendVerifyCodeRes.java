/*
 * Carries the reply to a verification-code send: a message and a status code. decode fills them
 * from an Unarchiver keyed by 16-bit member codes. writeToParcel and the private Parcel
 * constructor copy them through an Android Parcel, msg first and code second.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SendVerifyCodeRes implements Parcelable, Decoding {

  public static final DecodingFactory<SendVerifyCodeRes> DECODER = new DecodingFactory<SendVerifyCodeRes>() {
    @Override
    public SendVerifyCodeRes[] createArray(int size) {
      return new SendVerifyCodeRes[size];
    }

    @Override
    public SendVerifyCodeRes createInstance(int type) {
      // Only type code 0xfc5b yields an instance; any other code gives null.
      if (type == 0xfc5b) {
        return new SendVerifyCodeRes();
      }
      return null;
    }
  };

  public static final Parcelable.Creator<SendVerifyCodeRes> CREATOR =
      new Parcelable.Creator<SendVerifyCodeRes>() {
        @Override
        public SendVerifyCodeRes createFromParcel(Parcel source) {
          return new SendVerifyCodeRes(source);
        }

        @Override
        public SendVerifyCodeRes[] newArray(int size) {
          return new SendVerifyCodeRes[size];
        }
      };

  /**
   *[消息 验证码已发送至xxx 或者说当日该手机号已经超过验证码发送上限]
   */
  public String msg;

  /**
   *[状态码: 1正常 -1：当日该手机号已经超过上限]
   */
  public int code;

  
  /**
   * internal constructor
   */
  @SuppressWarnings("unused")
  private SendVerifyCodeRes(Parcel in) {
    // Read order matches writeToParcel: msg as a String, then code as an int.
    this.msg = in.readString();
    this.code = in.readInt();
  }

  public SendVerifyCodeRes() {
  }


  @Override
  public void decode(Unarchiver archiver) throws ArchiveException {
    // Stops at a key of zero or less. If the code key never appears, code stays 0, which is
    // neither 1 nor -1, the values listed on the field.
    while (true) {
      int m = archiver.readMemberHash16();
      if (m <= 0) {
        break;
      }
      switch (m) {
      case 0x222d: {
        this.code = archiver.readInt();
        continue;
      }
      case 0x2f60: {
        this.msg = archiver.readString();
        continue;
      }
      // Keys with no matching field go to skipAnyObject so the loop moves on to the next member.
      default: {
        archiver.skipAnyObject();
        continue;
      }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.msg);
    out.writeInt(this.code);
  }

}
