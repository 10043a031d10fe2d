/*
 * Holds three ints (number, tabType, moduleId). It reads them from an archive stream by integer
 * key, or copies them through an Android Parcel by position. The write and read sides of the
 * Parcel must keep the same order: number, then tabType, then moduleId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ModuleDot implements Parcelable, Decoding {

  public static final DecodingFactory<ModuleDot> DECODER = new DecodingFactory<ModuleDot>() {

    public ModuleDot[] createArray(int size) {
      return new ModuleDot[size];
    }

    // Code 50675 gives a new instance; other codes give null.
    public ModuleDot createInstance(int what) {
      if (what == 50675) {
        return new ModuleDot();
      } else {
        return null;
      }
    }

  };
  public int number;
  public int tabType;
  public int moduleId;

  /**
   * Stops at the first key of zero or less. Unknown keys are skipped, and fields whose keys do not
   * appear stay 0.
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int what;
      what = u.readMemberHash16();
      if (what <= 0)
        break;

      switch (what) {
        case 19668:
          this.number = u.readInt();
          break;
        case 36561:
          this.tabType = u.readInt();
          break;
        case 63249:
          this.moduleId = u.readInt();
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  public static final Parcelable.Creator<ModuleDot> CREATOR = new Parcelable.Creator<ModuleDot>() {

    public ModuleDot createFromParcel(Parcel in) {
      return new ModuleDot(in);
    }

    public ModuleDot[] newArray(int size) {
      return new ModuleDot[size];
    }

  };

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.number);
    out.writeInt(this.tabType);
    out.writeInt(this.moduleId);
  }

  public ModuleDot() {
  }

  /**
   * Reads the three ints by position, matching writeToParcel.
   */
  private ModuleDot(Parcel in) {
    this.number = in.readInt();
    this.tabType = in.readInt();
    this.moduleId = in.readInt();
  }

}
