/*
 * Holds thirteen values: group order, name and id, content, a number, tab text and type, an
 * element id, a summary, action and icon URLs, and a module id and name. decode sets fields by
 * integer key, in whatever order the stream sends them. The Parcel form is purely positional:
 * writeToParcel and the private constructor walk the same thirteen fields in the same sequence. A
 * field added to one Parcel side must be added at the same position on the other, or every later
 * read takes the wrong value.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ModuleInfo implements Parcelable, Decoding {

  public static final DecodingFactory<ModuleInfo> DECODER = new DecodingFactory<ModuleInfo>() {

    public ModuleInfo[] createArray(int size) {
      return new ModuleInfo[size];
    }

    // Returns a new instance only for code 1973, otherwise null.
    public ModuleInfo createInstance(int what) {
      if (what == 1973) {
        return new ModuleInfo();
      } else {
        return null;
      }
    }

  };
  public int groupOrder;
  public String groupName;
  public String actionUrl;
  public String content;
  public int moduleId;
  public String summary;
  public String iconUrl;
  public int groupID;
  public String moduleName;
  public int number;
  public String tabText;
  public String elementId;
  public int tabType;

  /**
   * Thirteen keys map to the thirteen fields, and a key of zero or less ends the loop. Any other
   * key has its value discarded with skipAnyObject, so the next key is read from the right place.
   * Ints stay 0 and strings stay null when their keys are absent.
   */
  public void decode(Unarchiver u) throws ArchiveException {
    while (true) {
      int what;
      what = u.readMemberHash16();
      if (what <= 0)
        break;

      switch (what) {
        case 4382:
          this.elementId = u.readString();
          break;
        case 6598:
          this.moduleName = u.readString();
          break;
        case 14458:
          this.actionUrl = u.readString();
          break;
        case 14556:
          this.tabText = u.readString();
          break;
        case 19668:
          this.number = u.readInt();
          break;
        case 22454:
          this.content = u.readString();
          break;
        case 30287:
          this.groupOrder = u.readInt();
          break;
        case 34575:
          this.groupID = u.readInt();
          break;
        case 36561:
          this.tabType = u.readInt();
          break;
        case 45696:
          this.groupName = u.readString();
          break;
        case 52217:
          this.summary = u.readString();
          break;
        case 61168:
          this.iconUrl = u.readString();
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

  public static final Parcelable.Creator<ModuleInfo> CREATOR = new Parcelable.Creator<ModuleInfo>() {

    public ModuleInfo createFromParcel(Parcel in) {
      return new ModuleInfo(in);
    }

    public ModuleInfo[] newArray(int size) {
      return new ModuleInfo[size];
    }

  };

  public int describeContents() {
    return 0;
  }

  /**
   * The order here is groupOrder, groupName, groupID, content, number, tabText, elementId,
   * tabType, summary, actionUrl, iconUrl, moduleId, moduleName, and the Parcel constructor below
   * repeats it.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.groupOrder);
    out.writeString(this.groupName);
    out.writeInt(this.groupID);
    out.writeString(this.content);
    out.writeInt(this.number);
    out.writeString(this.tabText);
    out.writeString(this.elementId);
    out.writeInt(this.tabType);
    out.writeString(this.summary);
    out.writeString(this.actionUrl);
    out.writeString(this.iconUrl);
    out.writeInt(this.moduleId);
    out.writeString(this.moduleName);
  }

  public ModuleInfo() {
  }

  private ModuleInfo(Parcel in) {
    this.groupOrder = in.readInt();
    this.groupName = in.readString();
    this.groupID = in.readInt();
    this.content = in.readString();
    this.number = in.readInt();
    this.tabText = in.readString();
    this.elementId = in.readString();
    this.tabType = in.readInt();
    this.summary = in.readString();
    this.actionUrl = in.readString();
    this.iconUrl = in.readString();
    this.moduleId = in.readInt();
    this.moduleName = in.readString();
  }

}
