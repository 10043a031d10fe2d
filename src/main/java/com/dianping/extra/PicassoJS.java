/*
 * A data model of one JS entry (content, name, hashcode, groups, URL and loading flags), filled
 * from a binary archive by decode or rebuilt from a Parcel by CREATOR, and exported as a DPObject
 * or JSON. Its Parcel form is the same keyed layout that Picasso uses: each field is an int key
 * followed by its value, and -1 ends the record. Because both booleans are written to the Parcel
 * as ints, the reader must compare them to 1. Picasso relies on DECODER, CREATOR and
 * toDPObjectArray from this class for its js array.
 */
package com.dianping.extra;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicassoJS implements Parcelable, Decoding, Serializable {
  /**
   * createInstance returns a new PicassoJS only for type 33814 and returns null otherwise, which
   * lets the archive reader refuse objects of the wrong type.
   */
  public static final DecodingFactory<PicassoJS> DECODER = new DecodingFactory<PicassoJS>() {
    public PicassoJS[] createArray(int size) {
      return new PicassoJS[size];
    }

    public PicassoJS createInstance(int type) {
      if (type == 33814) {
        return new PicassoJS();
      }
      return null;
    }
  };

  /**
   * Delegates to the private Parcel constructor, which expects the keyed, -1-terminated layout
   * that writeToParcel produces.
   */
  public static final Parcelable.Creator<PicassoJS> CREATOR =
      new Parcelable.Creator<PicassoJS>() {
        public PicassoJS createFromParcel(Parcel in) {
          return new PicassoJS(in);
        }

        public PicassoJS[] newArray(int size) {
          return new PicassoJS[size];
        }
      };

  /**
   * js
   */
  @SerializedName("content")
  public String content;

  /**
   * hashcode
   */
  @SerializedName("hashcode")
  public String hashcode;

  /**
   * name
   */
  @SerializedName("name")
  public String name;

  /**
   * 分组
   */
  @SerializedName("groups")
  public String[] groups;

  @SerializedName("isPicassoUrlExist")
  public boolean isPicassoUrlExist;

  @SerializedName("picassoUrl")
  public String picassoUrl;

  @SerializedName("needloadjs")
  public boolean needloadjs;

  @SerializedName("contentList")
  public String[] contentList;

  /**
   * Reads member keys until a non-positive one ends the object. Members that are not recognised
   * are skipped with skipAnyObject so the rest can still be read, and members that are absent
   * leave their fields unchanged.
   */
  @Override
  public void decode(Unarchiver in) throws ArchiveException {
    while (true) {
      int memberKey = in.readMemberHash16();
      if (memberKey <= 0) {
        break;
      }
      switch (memberKey) {
        case 3278:
          content = in.readString();
          break;
        case 31416:
          name = in.readString();
          break;
        case 16167:
          hashcode = in.readString();
          break;
        case 28649:
          groups = in.readStringArray();
          break;
        case 43564:
          needloadjs = in.readBoolean();
          break;
        case 51521:
          isPicassoUrlExist = in.readBoolean();
          break;
        case 49662:
          picassoUrl = in.readString();
          break;
        case 40061:
          contentList = in.readStringArray();
          break;
        default:
          in.skipAnyObject();
      }
    }
  }

  /**
   * Every field is written after its int key, and the -1 at the end stops the reading loop in the
   * Parcel constructor. Any key added here also needs a matching case there.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(28649);
    out.writeStringArray(groups);
    out.writeInt(51521);
    // A Parcel has no plain boolean write here, so true is stored as 1 and false as 0.
    out.writeInt(isPicassoUrlExist?1:0);
    out.writeInt(43564);
    out.writeInt(needloadjs?1:0);
    out.writeInt(40061);
    out.writeStringArray(contentList);
    out.writeInt(49662);
    out.writeString(picassoUrl);
    out.writeInt(3278);
    out.writeString(content);
    out.writeInt(16167);
    out.writeString(hashcode);
    out.writeInt(31416);
    out.writeString(name);
    out.writeInt(-1);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public PicassoJS() {
  }

  /**
   * Reads key/value pairs in any order until -1. The two flags are rebuilt by testing for exactly
   * 1, so any other stored int reads back as false.
   */
  private PicassoJS(Parcel in) {
    while (true) {
      int key = in.readInt();
      switch (key) {
        case 3278:
          content = in.readString();
          break;
        case 31416:
          name = in.readString();
          break;
        case 16167:
          hashcode = in.readString();
          break;
        case 28649:
          groups = in.createStringArray();
          break;
        case 51521:
          isPicassoUrlExist = in.readInt()==1;
          break;
        case 40061:
          contentList = in.createStringArray();
          break;
        case 43564:
          needloadjs = in.readInt()==1;
          break;
        case 49662:
          picassoUrl = in.readString();
          break;
        case -1:
          return;
      }
    }
  }

  /**
   * Convert a model array to DPObject array.
   */
  public static DPObject[] toDPObjectArray(PicassoJS[] array) {
    // Returns null for a null or empty input instead of an empty array; each null element maps to
    // null at the same index, so the output has the same length as the input.
    DPObject[] dpArray = null;
    if (array != null && array.length > 0) {
      dpArray = new DPObject[array.length];

      int i = 0;
      for (PicassoJS obj : array) {
        if (obj != null) {
          dpArray[i] = obj.toDPObject();
        } else {
          dpArray[i] = null;
        }
        i++;
      }
    }
    return dpArray;
  }

  /**
   * Stores the fields under their JSON key names, with both flags stored as booleans.
   */
  public DPObject toDPObject() {
    return new DPObject("PicassoJS")
        .edit()
        .putStringArray("groups", groups)
        .putBoolean("isPicassoUrlExist", isPicassoUrlExist)
        .putBoolean("needloadjs", needloadjs)
        .putStringArray("contentList", contentList)
        .putString("picassoUrl", picassoUrl)
        .putString("content", content)
        .putString("hashcode", hashcode)
        .putString("name", name)
        .generate();
  }

  public String toJson() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

}
