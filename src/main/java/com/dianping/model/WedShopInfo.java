/*
 * Holds an isWedShop flag and a shopIds string with the presence flag. It moves them between three
 * forms: the archive stream read by decode, an Android Parcel written by writeToParcel and read
 * back by CREATOR, and a DPObject built by toDPObject. Parcel and archive both tag each value with
 * an integer key, so readers dispatch on the key rather than on position. The parcel side stops at
 * -1 and the archive side at any key of zero or below. DECODER picks the constructor, so isPresent
 * starts true only for the matching type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedShopInfo extends BasicModel {
  /**
   * createInstance returns a present, empty object for type 48820 and a non-present one for any
   * other type.
   */
  public static final DecodingFactory<WedShopInfo> DECODER = new DecodingFactory<WedShopInfo>() {
     public WedShopInfo[] createArray(int size) {
         return (new WedShopInfo[size]);
     }
     
     public WedShopInfo createInstance(int type) {
         if (type == 48820) {
             return new WedShopInfo();
         }
         return new WedShopInfo(false);
     }
     
  };
  public static final Parcelable.Creator<WedShopInfo> CREATOR = new Parcelable.Creator<WedShopInfo>() {
     public WedShopInfo[] newArray(int size) {
         return (new WedShopInfo[size]);
     }
     
     public WedShopInfo createFromParcel(Parcel in) {
         WedShopInfo obj = new WedShopInfo();
         // Reads key and value pairs until -1. Each case must consume exactly what writeToParcel
         // wrote after that key, so a type change on one side must be mirrored on the other.
         do {
             switch (in.readInt()) {
                 case 2633:
                     obj.isPresent = (in.readInt()==1);
                     break;
                 case 31528:
                     obj.isWedShop = (in.readInt()==1);
                     break;
                 case 45487:
                     obj.shopIds = in.readString();
                     break;
                 case -1:
                     return obj;
             }
         } while (true);
     }
     
  };
  @SerializedName("shopIds")
  public String shopIds;
  @SerializedName("isWedShop")
  public boolean isWedShop;
  
  public void decode(Unarchiver decoder)
     throws ArchiveException
  {
    do {
        int key = decoder.readMemberHash16();
        // A key of zero or below ends the member list. Fields not seen keep the values set by the
        // constructor, such as an empty shopIds.
        if (key <= 0) {
            break;
        }
        switch (key) {
            case 2633:
                isPresent = decoder.readBoolean();
                break;
            case 31528:
                isWedShop = decoder.readBoolean();
                break;
            case 45487:
                shopIds = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
        }
    } while (true);
    return;
  }
  
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(2633);
    out.writeInt((isPresent? 1 : 0));
    out.writeInt(45487);
    out.writeString(shopIds);
    out.writeInt(31528);
    out.writeInt((isWedShop? 1 : 0));
    out.writeInt(-1);
  }
  
  /**
   * Returns null, not an empty array, for null or zero-length input. Null elements map to null
   * entries, so {a, null} becomes {a.toDPObject(), null}.
   */
  public static DPObject[] toDPObjectArray(WedShopInfo[] array) {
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
    DPObject.Editor dpo = new DPObject("WedShopInfo").edit();
    dpo.putBoolean("IsPresent", isPresent);
    dpo.putString("ShopIds", shopIds);
    dpo.putBoolean("IsWedShop", isWedShop);
    return dpo.generate();
  }
  
  public WedShopInfo () {
    this.isPresent = true;
    this.shopIds = "";
    this.isWedShop = false;

  }
  
  public WedShopInfo (boolean isPresent) {
    this.isPresent = isPresent;
    this.shopIds = "";
    this.isWedShop = false;
  }
  
  public WedShopInfo (boolean isPresent, int recursionDepth) {
    recursionDepth ++;
    this.isPresent = isPresent;
    this.shopIds = "";
    this.isWedShop = false;
  }
}
