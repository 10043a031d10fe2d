/*
 * Holds an array of SanctumItemDo entries and moves it between two forms: decode fills it from an
 * Unarchiver stream keyed by 16-bit member codes, while writeToParcel and the private Parcel
 * constructor copy it through an Android Parcel. DECODER and CREATOR are the static entry points
 * through which instances and arrays are built for those two paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SanctumListDo implements Parcelable, Decoding {

  public static final DecodingFactory<SanctumListDo> DECODER = new DecodingFactory<SanctumListDo>() {
    @Override
    public SanctumListDo[] createArray(int size) {
      return new SanctumListDo[size];
    }

    @Override
    public SanctumListDo createInstance(int type) {
      // createInstance makes an object only for type code 0x39A5; any other code returns null.
      if (type == 0x39A5) {
        return new SanctumListDo();
      }
      return null;
    }
  };

  public static final Parcelable.Creator<SanctumListDo> CREATOR = new Parcelable.Creator<SanctumListDo>() {
    @Override
    public SanctumListDo createFromParcel(Parcel source) {
      return new SanctumListDo(source);
    }

    @Override
    public SanctumListDo[] newArray(int size) {
      return new SanctumListDo[size];
    }
  };

  /**
   *[圣地列表]
   */
  public SanctumItemDo[] itemDoList;

  
  /**
   * internal constructor
   */
  @SuppressWarnings("unused")
  private SanctumListDo(Parcel in) {
    // createTypedArray reads back what writeTypedArray wrote in writeToParcel, so a null
    // itemDoList comes back as null.
    this.itemDoList = in.createTypedArray(SanctumItemDo.CREATOR);
  }

  public SanctumListDo() {
  }


  @Override
  public void decode(Unarchiver archiver) throws ArchiveException {
    // Reads member keys until readMemberHash16 returns zero or less. Any key other than 0x88c7
    // goes to skipAnyObject instead of ending the loop. A repeated 0x88c7 replaces the earlier
    // array, and if the key never appears itemDoList stays null.
    while (true) {
      int m = archiver.readMemberHash16();
      if (m <= 0) {
        break;
      }
      switch (m) {
      case 0x88c7: {
        this.itemDoList = archiver.readArray(SanctumItemDo.DECODER);
        continue;
      }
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
    out.writeTypedArray(this.itemDoList, flags);
  }

}
