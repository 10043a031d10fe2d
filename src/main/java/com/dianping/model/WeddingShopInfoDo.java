/*
 * Holds a shop name with the presence flag. It converts them between the archive stream read by
 * decode, an Android Parcel written by writeToParcel and read by CREATOR, and a DPObject from
 * toDPObject. Both stream forms tag each value with an integer key; the parcel ends at -1 and the
 * archive at any key of zero or below. WeddingShopCasesAndPackage nests this type as its shopInfo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WeddingShopInfoDo extends BasicModel {
  public static final DecodingFactory<WeddingShopInfoDo> DECODER = new DecodingFactory<WeddingShopInfoDo>() {
     public WeddingShopInfoDo[] createArray(int size) {
         return (new WeddingShopInfoDo[size]);
     }
     
     public WeddingShopInfoDo createInstance(int type) {
         // Type 6333 gives a present object. Other types give isPresent false, which
         // WeddingShopCasesAndPackage.toDPObject then writes as a null ShopInfo.
         if (type == 6333) {
             return new WeddingShopInfoDo();
         }
         return new WeddingShopInfoDo(false);
     }
     
  };
  public static final Parcelable.Creator<WeddingShopInfoDo> CREATOR = new Parcelable.Creator<WeddingShopInfoDo>() {
     public WeddingShopInfoDo[] newArray(int size) {
         return (new WeddingShopInfoDo[size]);
     }
     
     public WeddingShopInfoDo createFromParcel(Parcel in) {
         WeddingShopInfoDo obj = new WeddingShopInfoDo();
         // Keys may arrive in any order. The loop returns only on -1, so every parcel must end
         // with the marker writeToParcel appends.
         do {
             switch (in.readInt()) {
                 case 2633:
                     obj.isPresent = (in.readInt()==1);
                     break;
                 case 61071:
                     obj.name = in.readString();
                     break;
                 case -1:
                     return obj;
             }
         } while (true);
     }
     
  };
  @SerializedName("name")
  public String name;
  
  public void decode(Unarchiver decoder)
     throws ArchiveException
  {
    do {
        int key = decoder.readMemberHash16();
        if (key <= 0) {
            break;
        }
        switch (key) {
            case 2633:
                isPresent = decoder.readBoolean();
                break;
            case 61071:
                name = decoder.readString();
                break;
            default:
                // Unlisted keys are skipped whole so the next readMemberHash16 lands on a key.
                decoder.skipAnyObject();
        }
    } while (true);
    return;
  }
  
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(2633);
    out.writeInt((isPresent? 1 : 0));
    out.writeInt(61071);
    out.writeString(name);
    out.writeInt(-1);
  }
  
  /**
   * Null or empty input gives null, and null elements stay null entries.
   */
  public static DPObject[] toDPObjectArray(WeddingShopInfoDo[] array) {
    if (array != null && array.length>0) {
        DPObject[] dpo = new DPObject[array.length];
        int i = 0; 
        for (int length = array.length; i < length; i++) {
            if (array[i] != null) dpo[i] = array[i].toDPObject(); 
            else dpo[i] = null;
        }
        return dpo;
    }
    return null;
  }
  
  public DPObject toDPObject()
  {
    DPObject.Editor dpo = new DPObject("WeddingShopInfoDo").edit();
    dpo.putBoolean("IsPresent", isPresent);
    dpo.putString("Name", name);
    return dpo.generate();
  }
  
  public WeddingShopInfoDo () {
    this.isPresent = true;
    // name starts empty rather than null, so toDPObject and writeToParcel get an empty string
    // until a value is read.
    this.name = "";
  }
  
  public WeddingShopInfoDo (boolean isPresent) {
    this.isPresent = isPresent;
    this.name = "";
  }
  
  public WeddingShopInfoDo (boolean isPresent, int recursionDepth) {
    recursionDepth ++;
    this.isPresent = isPresent;
    this.name = "";
  }
}
