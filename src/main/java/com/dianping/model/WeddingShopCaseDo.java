/*
 * Carries one record with two picture URLs, a name, an id, a shopId, an array of main tags and an
 * integer isSpecial. It converts the record between the archive stream, an Android Parcel and a
 * DPObject. decode and createFromParcel both dispatch on integer keys, so field order on the wire
 * does not matter, but each key must carry the same value type on both sides. The mainTags array
 * goes through WeddingShopMainTag's DECODER, CREATOR and toDPObjectArray, so nested tags follow
 * the same three paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WeddingShopCaseDo extends WeddingShopProductDo {
  public static final DecodingFactory<WeddingShopCaseDo> DECODER = new DecodingFactory<WeddingShopCaseDo>() {
     public WeddingShopCaseDo[] createArray(int size) {
         return (new WeddingShopCaseDo[size]);
     }
     
     public WeddingShopCaseDo createInstance(int type) {
         // Type 45909 yields a present object. Any other type yields one with isPresent false and
         // the same defaults.
         if (type == 45909) {
             return new WeddingShopCaseDo();
         }
         return new WeddingShopCaseDo(false);
     }
     
  };
  public static final Parcelable.Creator<WeddingShopCaseDo> CREATOR = new Parcelable.Creator<WeddingShopCaseDo>() {
     public WeddingShopCaseDo[] newArray(int size) {
         return (new WeddingShopCaseDo[size]);
     }
     
     public WeddingShopCaseDo createFromParcel(Parcel in) {
         WeddingShopCaseDo obj = new WeddingShopCaseDo();
         do {
             switch (in.readInt()) {
                 case 2633:
                     obj.isPresent = (in.readInt()==1);
                     break;
                 case 2363:
                     obj.id = in.readInt();
                     break;
                 case 31070:
                     obj.shopId = in.readInt();
                     break;
                 case 36555:
                     // Reads the array that writeTypedArray wrote, rebuilding each element through
                     // WeddingShopMainTag.CREATOR.
                     obj.mainTags = in.createTypedArray(com.dianping.model.WeddingShopMainTag.CREATOR);
                     break;
                 case 29987:
                     // isSpecial travels as a plain int, not as the 0/1 form used for isPresent.
                     obj.isSpecial = in.readInt();
                     break;
                 case 64299:
                     obj.picSrcUrl = in.readString();
                     break;
                 case 45379:
                     obj.picMobileUrl = in.readString();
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
  @SerializedName("isSpecial")
  public int isSpecial;
  
  public void decode(Unarchiver decoder)
     throws ArchiveException
  {
    do {
        int key = decoder.readMemberHash16();
        // A key of zero or below ends the members. Anything absent keeps its constructor default,
        // such as id 0 or an empty mainTags array.
        if (key <= 0) {
            break;
        }
        switch (key) {
            case 2633:
                isPresent = decoder.readBoolean();
                break;
            case 2363:
                id = decoder.readInt();
                break;
            case 31070:
                shopId = decoder.readInt();
                break;
            case 36555:
                mainTags = decoder.readArray(com.dianping.model.WeddingShopMainTag.DECODER);
                break;
            case 29987:
                isSpecial = decoder.readInt();
                break;
            case 64299:
                picSrcUrl = decoder.readString();
                break;
            case 45379:
                picMobileUrl = decoder.readString();
                break;
            case 61071:
                name = decoder.readString();
                break;
            default:
                // Keys not listed are skipped whole, which keeps the reader aligned on the next
                // key.
                decoder.skipAnyObject();
        }
    } while (true);
    return;
  }
  
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(2633);
    // Booleans go out as 1 or 0, and createFromParcel treats only 1 as true.
    out.writeInt((isPresent? 1 : 0));
    out.writeInt(64299);
    out.writeString(picSrcUrl);
    out.writeInt(45379);
    out.writeString(picMobileUrl);
    out.writeInt(61071);
    out.writeString(name);
    out.writeInt(2363);
    out.writeInt(id);
    out.writeInt(31070);
    out.writeInt(shopId);
    out.writeInt(36555);
    // Pairs with createTypedArray in CREATOR; both rely on WeddingShopMainTag's CREATOR to rebuild
    // the entries.
    out.writeTypedArray(mainTags, flags);
    out.writeInt(29987);
    out.writeInt(isSpecial);
    out.writeInt(-1);
  }
  
  /**
   * Null or zero-length input returns null. Each null element stays a null entry, so {c, null}
   * becomes {c.toDPObject(), null}.
   */
  public static DPObject[] toDPObjectArray(WeddingShopCaseDo[] array) {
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
    DPObject.Editor dpo = new DPObject("WeddingShopCaseDo").edit();
    dpo.putBoolean("IsPresent", isPresent);
    dpo.putString("PicSrcUrl", picSrcUrl);
    dpo.putString("PicMobileUrl", picMobileUrl);
    dpo.putString("Name", name);
    dpo.putInt("Id", id);
    dpo.putInt("ShopId", shopId);
    // toDPObjectArray returns null for an empty mainTags, so a default object stores null under
    // MainTags rather than an empty array.
    dpo.putArray("MainTags", com.dianping.model.WeddingShopMainTag.toDPObjectArray(mainTags));
    dpo.putInt("IsSpecial", isSpecial);
    return dpo.generate();
  }
  
  public WeddingShopCaseDo () {
    this.isPresent = true;
    this.picSrcUrl = "";
    this.picMobileUrl = "";
    this.name = "";
    this.id = 0;
    this.shopId = 0;
    this.mainTags = new WeddingShopMainTag[0];
    this.isSpecial = 0;
  }
  
  /**
   * DECODER uses this for non-matching types. Only isPresent differs from the no-argument
   * constructor.
   */
  public WeddingShopCaseDo (boolean isPresent) {
    this.isPresent = isPresent;
    this.picSrcUrl = "";
    this.picMobileUrl = "";
    this.name = "";
    this.id = 0;
    this.shopId = 0;
    this.mainTags = new WeddingShopMainTag[0];
    this.isSpecial = 0;
  }
  
  public WeddingShopCaseDo (boolean isPresent, int recursionDepth) {
    recursionDepth ++;
    this.isPresent = isPresent;
    this.picSrcUrl = "";
    this.picMobileUrl = "";
    this.name = "";
    this.id = 0;
    this.shopId = 0;
    this.mainTags = new WeddingShopMainTag[0];
    this.isSpecial = 0;
  }
}
