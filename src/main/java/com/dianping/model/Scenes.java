/*
 * Holds one scene record of nine int and String fields and carries it in two formats. decode fills
 * the fields from an Unarchiver by looping over 16-bit member keys, in whatever order they arrive.
 * writeToParcel and the private Parcel constructor copy the same fields through an Android Parcel
 * in one fixed order. DECODER and CREATOR are the static factories that make instances and arrays
 * for these two paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class Scenes implements Parcelable, Decoding {

  public static final DecodingFactory<Scenes> DECODER = new DecodingFactory<Scenes>() {
    @Override
    public Scenes[] createArray(int size) {
      return new Scenes[size];
    }

    @Override
    public Scenes createInstance(int type) {
      // Only type code 0x76c3 produces a Scenes; every other code returns null.
      if (type == 0x76c3) {
        return new Scenes();
      }
      return null;
    }
  };

  public static final Parcelable.Creator<Scenes> CREATOR = new Parcelable.Creator<Scenes>() {
    @Override
    public Scenes createFromParcel(Parcel source) {
      return new Scenes(source);
    }

    @Override
    public Scenes[] newArray(int size) {
      return new Scenes[size];
    }
  };

  /**
   *[场景类型]
   */
  public int scenesType;

  /**
   *[集市形态]
   */
  public String marketShape;

  /**
   *[适合店铺相关]
   */
  public String suitableShopDesc;

  /**
   *[场景标签]
   */
  public int scenesTag;

  /**
   *[图片url]
   */
  public String picUrl;

  /**
   *[加入店铺数]
   */
  public int joinShopCount;

  /**
   *[排序分数]
   */
  public int score;

  /**
   *[场景名称]
   */
  public String scenesName;

  /**
   *[场景id]
   */
  public int scenesId;

  
  /**
   * internal constructor
   */
  @SuppressWarnings("unused")
  private Scenes(Parcel in) {
    // Reads fields in exactly the order writeToParcel writes them, from scenesType through
    // scenesId. Adding, removing or moving a field on one side without the other shifts every
    // later read.
    this.scenesType = in.readInt();
    this.marketShape = in.readString();
    this.suitableShopDesc = in.readString();
    this.scenesTag = in.readInt();
    this.picUrl = in.readString();
    this.joinShopCount = in.readInt();
    this.score = in.readInt();
    this.scenesName = in.readString();
    this.scenesId = in.readInt();
  }

  public Scenes() {
  }


  @Override
  public void decode(Unarchiver archiver) throws ArchiveException {
    // The loop ends when readMemberHash16 returns zero or less. Fields whose key never appears
    // keep their defaults, 0 for ints and null for Strings, and a key seen twice keeps the last
    // value.
    while (true) {
      int m = archiver.readMemberHash16();
      if (m <= 0) {
        break;
      }
      switch (m) {
      case 0x3e81: {
        this.scenesType = archiver.readInt();
        continue;
      }
      case 0x2ddc: {
        this.picUrl = archiver.readString();
        continue;
      }
      case 0x4ab2: {
        this.score = archiver.readInt();
        continue;
      }
      case 0xcb1b: {
        this.marketShape = archiver.readString();
        continue;
      }
      case 0x7ca3: {
        this.scenesId = archiver.readInt();
        continue;
      }
      case 0xd84c: {
        this.joinShopCount = archiver.readInt();
        continue;
      }
      case 0x7e00: {
        this.scenesTag = archiver.readInt();
        continue;
      }
      case 0x4b6f: {
        this.scenesName = archiver.readString();
        continue;
      }
      case 0x5431: {
        this.suitableShopDesc = archiver.readString();
        continue;
      }
      // Keys with no matching field go to skipAnyObject instead of stopping the loop, so decoding
      // carries on with the next member.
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
    // Write order here must match the read order in the Parcel constructor; the decode order above
    // does not matter because it is driven by keys.
    out.writeInt(this.scenesType);
    out.writeString(this.marketShape);
    out.writeString(this.suitableShopDesc);
    out.writeInt(this.scenesTag);
    out.writeString(this.picUrl);
    out.writeInt(this.joinShopCount);
    out.writeInt(this.score);
    out.writeString(this.scenesName);
    out.writeInt(this.scenesId);
  }

}
