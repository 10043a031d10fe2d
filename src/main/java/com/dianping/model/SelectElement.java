/*
 * Holds one selectable category entry: a display type, a selected flag, a name and a code. decode
 * fills it from an Unarchiver by matching 16-bit member keys, and writeToParcel with the private
 * Parcel constructor copies the four fields through an Android Parcel in a fixed order. DECODER
 * and CREATOR build instances and arrays for these two paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SelectElement implements Parcelable, Decoding {

  public static final DecodingFactory<SelectElement> DECODER = new DecodingFactory<SelectElement>() {
    @Override
    public SelectElement[] createArray(int size) {
      return new SelectElement[size];
    }

    @Override
    public SelectElement createInstance(int type) {
      // Type code 0xa9e1 is the only one that yields a SelectElement; other codes give null.
      if (type == 0xa9e1) {
        return new SelectElement();
      }
      return null;
    }
  };

  public static final Parcelable.Creator<SelectElement> CREATOR = new Parcelable.Creator<SelectElement>() {
    @Override
    public SelectElement createFromParcel(Parcel source) {
      return new SelectElement(source);
    }

    @Override
    public SelectElement[] newArray(int size) {
      return new SelectElement[size];
    }
  };

  /**
   *[手机可以优先使用showType来展现类目]
   */
  public int showType;

  /**
   *[是否已选中 1：表示选中 0：表示未选中]
   */
  public int selectedFlag;

  /**
   *[类目名字]
   */
  public String name;

  /**
   *[类目id]
   */
  public String code;

  
  /**
   * internal constructor
   */
  @SuppressWarnings("unused")
  private SelectElement(Parcel in) {
    // Order must mirror writeToParcel: showType, selectedFlag, then name, then code.
    this.showType = in.readInt();
    this.selectedFlag = in.readInt();
    this.name = in.readString();
    this.code = in.readString();
  }

  public SelectElement() {
  }


  @Override
  public void decode(Unarchiver archiver) throws ArchiveException {
    // Reads keys until one is zero or less, and absent members keep 0 or null. selectedFlag is
    // stored exactly as read, with no check that it is 1 or 0.
    while (true) {
      int m = archiver.readMemberHash16();
      if (m <= 0) {
        break;
      }
      switch (m) {
      case 0x55f6: {
        this.selectedFlag = archiver.readInt();
        continue;
      }
      case 0xee8f: {
        this.name = archiver.readString();
        continue;
      }
      // Key 0x222d also selects code in SendVerifyCodeRes, where it is read with readInt; here it
      // is read with readString.
      case 0x222d: {
        this.code = archiver.readString();
        continue;
      }
      case 0x945f: {
        this.showType = archiver.readInt();
        continue;
      }
      // Unmatched keys go to skipAnyObject rather than ending decoding.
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
    out.writeInt(this.showType);
    out.writeInt(this.selectedFlag);
    out.writeString(this.name);
    out.writeString(this.code);
  }

}
