/*
 * Groups one WeddingShopInfoDo with arrays of WeddingShopCaseDo and WeddingShopPackageDo. It
 * converts the group between the archive stream, an Android Parcel and a DPObject. Each conversion
 * hands the nested parts to their own classes' DECODER, CREATOR or toDPObject and toDPObjectArray.
 * Keys tag every value in both the archive and the parcel, and the parcel record ends with -1.
 * Constructors start shopInfo as a non-present WeddingShopInfoDo, except at the depth limit, and
 * both arrays empty.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WeddingShopCasesAndPackage extends BasicModel {
  public static final DecodingFactory<WeddingShopCasesAndPackage> DECODER = new DecodingFactory<WeddingShopCasesAndPackage>() {
     public WeddingShopCasesAndPackage[] createArray(int size) {
         return (new WeddingShopCasesAndPackage[size]);
     }
     
     public WeddingShopCasesAndPackage createInstance(int type) {
         // Type 16060 yields a present object. Any other type yields isPresent false with the same
         // nested defaults.
         if (type == 16060) {
             return new WeddingShopCasesAndPackage();
         }
         return new WeddingShopCasesAndPackage(false);
     }
     
  };
  public static final Parcelable.Creator<WeddingShopCasesAndPackage> CREATOR = new Parcelable.Creator<WeddingShopCasesAndPackage>() {
     public WeddingShopCasesAndPackage[] newArray(int size) {
         return (new WeddingShopCasesAndPackage[size]);
     }
     
     public WeddingShopCasesAndPackage createFromParcel(Parcel in) {
         WeddingShopCasesAndPackage obj = new WeddingShopCasesAndPackage();
         do {
             switch (in.readInt()) {
                 case 2633:
                     obj.isPresent = (in.readInt()==1);
                     break;
                 case 17316:
                     // Pairs with writeParcelable in writeToParcel and is given a loader built
                     // from WeddingShopInfoDo.class.
                     obj.shopInfo = (WeddingShopInfoDo)in.readParcelable(new SingleClassLoader(WeddingShopInfoDo.class));
                     break;
                 case 11355:
                     obj.shopCase = in.createTypedArray(com.dianping.model.WeddingShopCaseDo.CREATOR);
                     break;
                 case 2841:
                     obj.shopPackage = in.createTypedArray(com.dianping.model.WeddingShopPackageDo.CREATOR);
                     break;
                 case -1:
                     return obj;
             }
         } while (true);
     }
     
  };
  @SerializedName("shopInfo")
  public WeddingShopInfoDo shopInfo;
  @SerializedName("shopCase")
  public WeddingShopCaseDo[] shopCase;
  @SerializedName("shopPackage")
  public WeddingShopPackageDo[] shopPackage;
  
  public void decode(Unarchiver decoder)
     throws ArchiveException
  {
    do {
        int key = decoder.readMemberHash16();
        // Zero or below ends the member list. shopInfo and the arrays keep their constructor
        // values if their keys never appear.
        if (key <= 0) {
            break;
        }
        switch (key) {
            case 2633:
                isPresent = decoder.readBoolean();
                break;
            case 17316:
                // readObject builds shopInfo through WeddingShopInfoDo.DECODER, and readArray does
                // the same for each element of the two arrays.
                shopInfo = decoder.readObject(WeddingShopInfoDo.DECODER);
                break;
            case 11355:
                shopCase = decoder.readArray(com.dianping.model.WeddingShopCaseDo.DECODER);
                break;
            case 2841:
                shopPackage = decoder.readArray(com.dianping.model.WeddingShopPackageDo.DECODER);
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
    out.writeInt(17316);
    // writeParcelable records the object's class as well as its data, which is why the reader
    // passes a class loader.
    out.writeParcelable(shopInfo, flags);
    out.writeInt(11355);
    out.writeTypedArray(shopCase, flags);
    out.writeInt(2841);
    out.writeTypedArray(shopPackage, flags);
    out.writeInt(-1);
  }
  
  public static DPObject[] toDPObjectArray(WeddingShopCasesAndPackage[] array) {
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
    DPObject.Editor dpo = new DPObject("WeddingShopCasesAndPackage").edit();
    dpo.putBoolean("IsPresent", isPresent);
    // shopInfo goes in only when it exists and is present; otherwise null is stored. Example: the
    // no-argument constructor's WeddingShopInfoDo(false, 0) gives null here.
    dpo.putObject("ShopInfo", shopInfo != null && shopInfo.isPresent ? shopInfo.toDPObject() : null);
    // Empty arrays come back from toDPObjectArray as null, so a default object has null ShopCase
    // and ShopPackage.
    dpo.putArray("ShopCase", WeddingShopCaseDo.toDPObjectArray(shopCase));
    dpo.putArray("ShopPackage", WeddingShopPackageDo.toDPObjectArray(shopPackage));
    return dpo.generate();
  }
  
  public WeddingShopCasesAndPackage () {
    this.isPresent = true;
    this.shopInfo = new WeddingShopInfoDo(false, 0);
    this.shopCase = new WeddingShopCaseDo[0];
    this.shopPackage = new WeddingShopPackageDo[0];
  }
  
  public WeddingShopCasesAndPackage (boolean isPresent) {
    this.isPresent = isPresent;
    this.shopInfo = new WeddingShopInfoDo(false, 0);
    this.shopCase = new WeddingShopCaseDo[0];
    this.shopPackage = new WeddingShopPackageDo[0];
  }
  
  public WeddingShopCasesAndPackage (boolean isPresent, int recursionDepth) {
    recursionDepth ++;
    this.isPresent = isPresent;
    // recursionDepth is incremented before the check. A call with 0 builds
    // WeddingShopInfoDo(false, 1), while a call with 11 reaches 12 and leaves shopInfo null, which
    // bounds how deep nested defaults are built.
    this.shopInfo = (recursionDepth < 12 ? new WeddingShopInfoDo(false, recursionDepth) : null);
    this.shopCase = new WeddingShopCaseDo[0];
    this.shopPackage = new WeddingShopPackageDo[0];
  }
}
