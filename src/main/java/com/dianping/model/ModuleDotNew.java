/*
 * Holds an id, a name, a type, a version, a content string and an array of strings. It fills them
 * from an archive stream by integer key, or copies them through an Android Parcel by position. The
 * Parcel sequence starts with moduleId rather than following the field declaration order. The
 * write and read sides must keep that same sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ModuleDotNew implements Parcelable, Decoding {

  public static final DecodingFactory<ModuleDotNew> DECODER = new DecodingFactory<ModuleDotNew>() {

    public ModuleDotNew[] createArray(int size) {
      return new ModuleDotNew[size];
    }

    // Only code 6908 produces an instance; anything else returns null.
    public ModuleDotNew createInstance(int what) {
      if (what == 6908) {
        return new ModuleDotNew();
      } else {
        return null;
      }
    }

  };
  public String moduleName;
  public int type;
  public String version;
  public String[] depends;
  public String content;
  public int moduleId;

  /**
   * Reads pairs until a key of zero or less, and skips unknown keys with skipAnyObject. depends
   * arrives in one step as a whole string array under its own key.
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int what;
      what = u.readMemberHash16();
      if (what <= 0)
        break;

      switch (what) {
        case 882:
          this.type = u.readInt();
          break;
        case 6598:
          this.moduleName = u.readString();
          break;
        case 22454:
          this.content = u.readString();
          break;
        case 45244:
          this.depends = u.readStringArray();
          break;
        case 52373:
          this.version = u.readString();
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

  public static final Parcelable.Creator<ModuleDotNew> CREATOR = new Parcelable.Creator<ModuleDotNew>() {

    public ModuleDotNew createFromParcel(Parcel in) {
      return new ModuleDotNew(in);
    }

    public ModuleDotNew[] newArray(int size) {
      return new ModuleDotNew[size];
    }

  };

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.moduleId);
    out.writeString(this.moduleName);
    out.writeInt(this.type);
    out.writeString(this.version);
    out.writeString(this.content);
    // The array is written last, after the scalar fields, and the Parcel constructor reads it last
    // with createStringArray. A null array therefore comes back as null.
    out.writeStringArray(this.depends);
  }

  public ModuleDotNew() {
  }

  private ModuleDotNew(Parcel in) {
    this.moduleId = in.readInt();
    this.moduleName = in.readString();
    this.type = in.readInt();
    this.version = in.readString();
    this.content = in.readString();
    this.depends = in.createStringArray();
  }

}
