/*
 * Carries six string fields and moves them between an archive stream and an Android Parcel. decode
 * sets fields by integer key, in whatever order the stream sends them. The Parcel form has no
 * keys: writeToParcel and the private Parcel constructor rely on one fixed field sequence, so
 * adding or moving a field means editing both together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ModuleData implements Parcelable, Decoding {

  public static final DecodingFactory<ModuleData> DECODER = new DecodingFactory<ModuleData>() {

    public ModuleData[] createArray(int size) {
      return new ModuleData[size];
    }

    // Only code 37562 yields an instance; any other code yields null.
    public ModuleData createInstance(int what) {
      if (what == 37562) {
        return new ModuleData();
      } else {
        return null;
      }
    }

  };
  public String content;
  public String date;
	public String moduleCode;
	public String iconUrl;
	public String url;
	public String title;

  /**
   * Loops over key/value pairs until a key of zero or less. Unknown keys are skipped so later
   * pairs still line up. Fields whose keys are absent stay null, because the no-arg constructor
   * assigns nothing.
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int what;
      what = u.readMemberHash16();
      if (what <= 0)
        break;

      switch (what) {
        case 14057:
          this.title = u.readString();
          break;
        case 19790:
          this.url = u.readString();
          break;
        case 22454:
          this.content = u.readString();
          break;
        case 25582:
          this.date = u.readString();
          break;
        case 52341:
          this.moduleCode = u.readString();
          break;
        case 61168:
          this.iconUrl = u.readString();
          break;
        default:
          u.skipAnyObject();
          break;
      }
    }
  }

  public static final Parcelable.Creator<ModuleData> CREATOR = new Parcelable.Creator<ModuleData>() {

    public ModuleData createFromParcel(Parcel in) {
      return new ModuleData(in);
    }

    public ModuleData[] newArray(int size) {
      return new ModuleData[size];
    }

  };

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(this.content);
    out.writeString(this.date);
    out.writeString(this.moduleCode);
    out.writeString(this.iconUrl);
    out.writeString(this.url);
    out.writeString(this.title);
  }

  public ModuleData() {
  }

  /**
   * Reads in exactly the order writeToParcel writes: content, date, moduleCode, iconUrl, url,
   * title.
   */
  private ModuleData(Parcel in) {
    this.content = in.readString();
    this.date = in.readString();
    this.moduleCode = in.readString();
    this.iconUrl = in.readString();
    this.url = in.readString();
    this.title = in.readString();
  }

}
