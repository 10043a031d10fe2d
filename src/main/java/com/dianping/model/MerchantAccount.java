/*
 * Holds twenty account and shop fields (strings, ints and three booleans) decoded from the archive
 * by 16-bit member hash and copied through a Parcel. decode accepts members in any order and skips
 * unknown ones. The Parcel path is strictly positional, so writeToParcel and the private
 * constructor must list the fields in the same sequence. No field is checked: whatever the stream
 * or Parcel holds is stored as it is.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MerchantAccount implements Parcelable, Decoding {

  public static final DecodingFactory<MerchantAccount> DECODER = new DecodingFactory<MerchantAccount>() {
    @Override
    public MerchantAccount[] createArray(int size) {
      return new MerchantAccount[size];
    }

    @Override
    public MerchantAccount createInstance(int type) {
      // Only tag 0xBBE6 yields an instance; other tags give null.
      return type == 0xBBE6 ? new MerchantAccount() : null;
    }
  };

  public static final Parcelable.Creator<MerchantAccount> CREATOR = new Parcelable.Creator<MerchantAccount>() {
    @Override
    public MerchantAccount createFromParcel(Parcel source) {
        return new MerchantAccount(source);
    }

    @Override
    public MerchantAccount[] newArray(int size) {
        return new MerchantAccount[size];
    }
  };

  /**
   * <p>Hex:8309</p>
   */
  public String bigFace;
  /**
   * <p>Hex:4F19</p>
   */
  public String userFace;
  /**
   * <p>Hex:8DF6</p>
   */
  public int userId;
  /**
   * <p>Hex:82B9</p>
   */
  public String region;
  /**
   * <p>Hex:4D9E</p>
   */
  public String interCode;
  /**
   * <p>Hex:05EF</p>
   */
  public int interceptRequirement;
  /**
   * <p>Hex:D53F</p>
   */
  public String accountName;
  /**
   * <p>Hex:0415</p>
   */
  public String phoneNo;
  /**
   * <p>Hex:2D83</p>
   */
  public String shopName;
  /**
   * <p>Hex:CBCF</p>
   */
  public int shopAccountId;
  /**
   * <p>Hex:480C</p>
   */
  public boolean needBindPhone;
  /**
   * <p>Hex:F74B</p>
   */
  public boolean needChangePwd;
  /**
   * <p>Hex:06C3</p>
   */
  public boolean needShowSales;
  /**
   * <p>Hex:FD2B</p>
   */
  public int customerId;
  /**
   * <p>Hex:E59A</p>
   */
  public int passwordVersion;
  /**
   * <p>Hex:863D</p>
   */
  public int userType;
  /**
   * <p>Hex:C1ED</p>
   */
  public int accountType;
  /**
   * <p>Hex:1964</p>
   */
  public String companyId;
  /**
   * <p>Hex:795E</p>
   */
  public int shopId;
  /**
   * <p>Hex:7805</p>
   */
  public String edper;

  @Override
  public void decode(Unarchiver decoder) throws ArchiveException {
    // Each pass reads a hash and then the value for it, and the loop stops on a hash of zero or
    // below. Missing members keep their defaults: null for strings, 0 for ints, false for
    // booleans.
    for (int type = decoder.readMemberHash16(); type > 0; type = decoder
        .readMemberHash16()) {
      switch (type) {
        case 0x8309:
          this.bigFace = decoder.readString();
          break;
        case 0x4F19:
          this.userFace = decoder.readString();
          break;
        case 0x8DF6:
          this.userId = decoder.readInt();
          break;
        case 0x82B9:
          this.region = decoder.readString();
          break;
        case 0x4D9E:
          this.interCode = decoder.readString();
          break;
        case 0x05EF:
          this.interceptRequirement = decoder.readInt();
          break;
        case 0xD53F:
          this.accountName = decoder.readString();
          break;
        case 0x0415:
          this.phoneNo = decoder.readString();
          break;
        case 0x2D83:
          this.shopName = decoder.readString();
          break;
        case 0xCBCF:
          this.shopAccountId = decoder.readInt();
          break;
        case 0x480C:
          // The three boolean members are read with readBoolean here, but in the Parcel they
          // travel as ints.
          this.needBindPhone = decoder.readBoolean();
          break;
        case 0xF74B:
          this.needChangePwd = decoder.readBoolean();
          break;
        case 0x06C3:
          this.needShowSales = decoder.readBoolean();
          break;
        case 0xFD2B:
          this.customerId = decoder.readInt();
          break;
        case 0xE59A:
          this.passwordVersion = decoder.readInt();
          break;
        case 0x863D:
          this.userType = decoder.readInt();
          break;
        case 0xC1ED:
          this.accountType = decoder.readInt();
          break;
        case 0x1964:
          this.companyId = decoder.readString();
          break;
        case 0x795E:
          this.shopId = decoder.readInt();
          break;
        case 0x7805:
          this.edper = decoder.readString();
          break;
        default:
          // Skipping the value of an unknown hash is what lets the loop reach the next hash.
          // Without it, the reader would treat value bytes as a hash.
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
    // These twenty writes define the Parcel layout. A new field needs a write here and a read at
    // the same position in the constructor, or every later field shifts.
    out.writeString(bigFace);
    out.writeString(userFace);
    out.writeInt(userId);
    out.writeString(region);
    out.writeString(interCode);
    out.writeInt(interceptRequirement);
    out.writeString(accountName);
    out.writeString(phoneNo);
    out.writeString(shopName);
    out.writeInt(shopAccountId);
    // needBindPhone, needChangePwd and needShowSales go out as 1 or 0, and the constructor reads
    // them back in this same order.
    out.writeInt(needBindPhone ? 1 : 0);
    out.writeInt(needChangePwd ? 1 : 0);
    out.writeInt(needShowSales ? 1 : 0);
    out.writeInt(customerId);
    out.writeInt(passwordVersion);
    out.writeInt(userType);
    out.writeInt(accountType);
    out.writeString(companyId);
    out.writeInt(shopId);
    out.writeString(edper);
  }

  /**
   * Used by DECODER; decode fills the fields afterward.
   */
  public MerchantAccount() {
  }

  private MerchantAccount(Parcel in) {
    this.bigFace = in.readString();
    this.userFace = in.readString();
    this.userId = in.readInt();
    this.region = in.readString();
    this.interCode = in.readString();
    this.interceptRequirement = in.readInt();
    this.accountName = in.readString();
    this.phoneNo = in.readString();
    this.shopName = in.readString();
    this.shopAccountId = in.readInt();
    // Only an int equal to 1 counts as true, and 0 or any other value gives false. For example,
    // writing true sends 1, which reads back as true.
    this.needBindPhone = (1 == in.readInt());
    this.needChangePwd = (1 == in.readInt());
    this.needShowSales = (1 == in.readInt());
    this.customerId = in.readInt();
    this.passwordVersion = in.readInt();
    this.userType = in.readInt();
    this.accountType = in.readInt();
    this.companyId = in.readString();
    this.shopId = in.readInt();
    this.edper = in.readString();
  }
}
