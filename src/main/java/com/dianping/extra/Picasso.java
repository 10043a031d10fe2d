/*
 * A data model of JS entries plus data strings that can be filled from a binary archive through
 * decode, and rebuilt from an Android Parcel through CREATOR. It can also be turned into a
 * DPObject or a JSON string. writeToParcel writes every field as an int key followed by its value
 * and ends with -1; the private Parcel constructor reads key/value pairs until it meets -1.
 * Because of this the order of fields can change freely, but the keys on both sides must stay
 * identical. The nested js array is handled at each step by PicassoJS's DECODER, CREATOR and
 * toDPObjectArray.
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

public class Picasso implements Parcelable, Decoding, Serializable {
  /**
   * createInstance gives a new Picasso only when the requested type is 2744 and returns null for
   * any other type; createArray gives the unarchiver an empty array of the requested size.
   */
  public static final DecodingFactory<Picasso> DECODER = new DecodingFactory<Picasso>() {
    public Picasso[] createArray(int size) {
      return new Picasso[size];
    }

    public Picasso createInstance(int type) {
      if (type == 2744) {
        return new Picasso();
      }
      return null;
    }
  };

  /**
   * Rebuilds an instance through the private Parcel constructor, so it reads the keyed layout that
   * writeToParcel produces.
   */
  public static final Parcelable.Creator<Picasso> CREATOR = new Parcelable.Creator<Picasso>() {
    public Picasso createFromParcel(Parcel in) {
      return new Picasso(in);
    }

    public Picasso[] newArray(int size) {
      return new Picasso[size];
    }
  };

  @SerializedName("interval")
  public int interval;

  /**
   * bundle
   */
  @SerializedName("bundle")
  public int bundle;

  /**
   * js分组
   */
  @SerializedName("group")
  public String group;

  @SerializedName("fuck64kdatalist")
  public String[] fuck64kdatalist;

  @SerializedName("js")
  public PicassoJS[] js;

  @SerializedName("datalist")
  public String[] datalist;

  /**
   * 数据
   */
  @SerializedName("data")
  public String data;

  /**
   * Reads 16-bit member keys until one is zero or negative, which ends the object. A member this
   * class does not know is passed over with skipAnyObject, so it does not misalign the read of the
   * members after it. A member missing from the input keeps its current value, which on a fresh
   * instance is 0 or null.
   */
  @Override
  public void decode(Unarchiver in) throws ArchiveException {
    while (true) {
      int memberKey = in.readMemberHash16();
      if (memberKey <= 0) {
        break;
      }
      switch (memberKey) {
        case 40285:
          bundle = in.readInt();
          break;
        case 3067:
          fuck64kdatalist = in.readStringArray();
          break;
        case 53733:
          datalist = in.readStringArray();
          break;
        case 61316:
          data = in.readString();
          break;
        case 62367:
          group = in.readString();
          break;
        case 50490:
          interval = in.readInt();
          break;
        case 3401:
          // Nested entries are decoded one by one by PicassoJS.DECODER, which accepts only its own
          // type number.
          js = in.readArray(PicassoJS.DECODER);
          break;
        default:
          in.skipAnyObject();
      }
    }
  }

  /**
   * Each value is preceded by the same int key that the Parcel constructor switches on. The
   * closing -1 is what stops that constructor's loop, so it must remain the last value written.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(50490);
    out.writeInt(interval);
    out.writeInt(40285);
    out.writeInt(bundle);
    out.writeInt(62367);
    out.writeString(group);
    out.writeInt(3067);
    out.writeStringArray(fuck64kdatalist);
    out.writeInt(3401);
    // Written as a typed array so that the reader can rebuild it with PicassoJS.CREATOR.
    out.writeTypedArray(js, flags);
    out.writeInt(53733);
    out.writeStringArray(datalist);
    out.writeInt(61316);
    out.writeString(data);
    out.writeInt(-1);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Picasso() {
  }

  /**
   * Loops over key/value pairs in whatever order they arrive and returns at the -1 key written by
   * writeToParcel.
   */
  private Picasso(Parcel in) {
    while (true) {
      int key = in.readInt();
      switch (key) {
        case 40285:
          bundle = in.readInt();
          break;
        case 3067:
          fuck64kdatalist = in.createStringArray();
          break;
        case 53733:
          datalist = in.createStringArray();
          break;
        case 61316:
          data = in.readString();
          break;
        case 62367:
          group = in.readString();
          break;
        case 50490:
          interval = in.readInt();
          break;
        case 3401:
          js = in.createTypedArray(PicassoJS.CREATOR);
          break;
        case -1:
          return;
      }
    }
  }

  /**
   * Convert a model array to DPObject array.
   */
  public static DPObject[] toDPObjectArray(Picasso[] array) {
    // A null or empty input gives null rather than an empty array. Null elements stay null at the
    // same index; for example, [a, null] becomes [a.toDPObject(), null].
    DPObject[] dpArray = null;
    if (array != null && array.length > 0) {
      dpArray = new DPObject[array.length];

      int i = 0;
      for (Picasso obj : array) {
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
   * Uses the same member names as the JSON keys. js goes through PicassoJS.toDPObjectArray, so an
   * empty js array is stored as null.
   */
  public DPObject toDPObject() {
    return new DPObject("Picasso")
        .edit()
        .putInt("interval", interval)
        .putInt("bundle", bundle)
        .putString("group", group)
        .putStringArray("fuck64kdatalist", fuck64kdatalist)
        .putArray("js", PicassoJS.toDPObjectArray(js))
        .putStringArray("datalist", datalist)
        .putString("data", data)
        .generate();
  }

  public String toJson(){
    Gson gson = new Gson();
    return gson.toJson(this);
  }
}
