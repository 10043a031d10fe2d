/*
 * Holds a user's nickname, id and two face strings, decoded from an Unarchiver stream or carried
 * through a Parcel. DECODER creates an empty instance only for type code 20958, and decode then
 * fills the members found in the stream.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class UserAccountInfo
  implements Parcelable, com.dianping.archive.Decoding
{

  public String bigFace;
  public String userFace;
  public String userNickName;
  public int userId;

  public static final DecodingFactory<UserAccountInfo> DECODER = new DecodingFactory<UserAccountInfo>() {

    public UserAccountInfo[] createArray(int count) {
      return new UserAccountInfo[count];
    }

    public UserAccountInfo createInstance(int type) {
      if (type == 20958) {
        return new UserAccountInfo();
      }
      // Any other type code yields null.
      return null;

    }
  };
  public static final Parcelable.Creator<UserAccountInfo> CREATOR = new Parcelable.Creator<UserAccountInfo>() {

    public UserAccountInfo[] newArray(int size) {
      return new UserAccountInfo[size];
    }

    public UserAccountInfo createFromParcel(Parcel source) {
      return new UserAccountInfo(source);
    }

  };

  /* (non-Javadoc)
   * @see com.dianping.archive.Decoding#decode(com.dianping.archive.Unarchiver)
   */
  @Override
  public void decode(Unarchiver unarchiver) throws ArchiveException {
    // The first code is read before the loop and each next one at its end. A stream that starts
    // with zero or a negative code leaves all fields untouched.
    int i = unarchiver.readMemberHash16();
    while (i > 0) {
      switch (i) {
        case 20249:
          userFace = unarchiver.readString();
          break;
        case 33545:
          bigFace = unarchiver.readString();
          break;
        case 9652:
          userNickName = unarchiver.readString();
          break;
        case 36342:
          userId = unarchiver.readInt();
          break;
        // Unknown members are skipped so the following readMemberHash16 starts at the next member.
        default:
          unarchiver.skipAnyObject();
          break;

      }
      i = unarchiver.readMemberHash16();
    }
  }

  /* (non-Javadoc)
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public int describeContents() {

    return 0;
  }

  /* (non-Javadoc)
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel out, int flag) {

    // Written as bigFace, userFace, userNickName, userId. The private constructor reads in that
    // same order, so changing one side alone shifts every later value.
    out.writeString(bigFace);
    out.writeString(userFace);
    out.writeString(userNickName);
    out.writeInt(userId);
  }

  public UserAccountInfo() {

  }

  private UserAccountInfo(Parcel in) {
    bigFace = in.readString();
    userFace = in.readString();
    userNickName = in.readString();
    userId = in.readInt();

  }

}
