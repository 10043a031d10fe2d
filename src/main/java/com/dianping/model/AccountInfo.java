/*
 * Describes one kind of account as a numeric type plus a display name. decode fills it from a
 * hash-keyed archive, and CREATOR fills it from a Parcel. writeToParcel and the private Parcel
 * constructor are a pair that must handle the same fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccountInfo implements Parcelable, Decoding {

  public static final DecodingFactory<AccountInfo> DECODER = new DecodingFactory<AccountInfo>() {
    @Override
    public AccountInfo[] createArray(int size) {
      return new AccountInfo[size];
    }

    @Override
    public AccountInfo createInstance(int hash16) {
      return hash16 == 0xbb5e ? new AccountInfo() : null;
    }
  };

  public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
    @Override
    public AccountInfo createFromParcel(Parcel in) {
      return new AccountInfo(in);
    }

    @Override
    public AccountInfo[] newArray(int size) {
      return new AccountInfo[size];
    }
  };

  /**
   * Reads members by their 16-bit hash until the end marker; unknown members are skipped.
   *
   * @param u the archive to read from
   * @throws ArchiveException if the archive cannot be read
   */
  @Override
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int index = u.readMemberHash16();
      // Zero or a negative hash marks the end of members, so a field absent from the stream keeps
      // its default: 0 for accountType and null for accountTypeName.
      if (index <= 0)
        break;
      switch (index) {
        case 49645:
          accountType = u.readInt();
          break;
        case 45273:
          accountTypeName = u.readString();
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order here, int then string, is the order the Parcel constructor reads; changing one
    // side without the other mixes up the fields.
    out.writeInt(accountType);
    out.writeString(accountTypeName);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int accountType;
  public String accountTypeName;

  public AccountInfo() {
  }

  private AccountInfo(Parcel in) {
    accountType = in.readInt();
    // A null name written by writeString reads back as null here.
    accountTypeName = in.readString();
  }

}
