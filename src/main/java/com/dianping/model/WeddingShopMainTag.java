/*
 * Holds one tag as a tagName and tagValue pair of strings, plus the presence flag. It converts
 * them between the archive stream, an Android Parcel and a DPObject. WeddingShopCaseDo keeps these
 * in its mainTags array and reaches this class through DECODER, CREATOR and toDPObjectArray. Both
 * stream forms tag each value with an integer key, so decode and createFromParcel accept the
 * fields in any order, and the parcel ends with -1.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WeddingShopMainTag extends BasicModel {
  public static final DecodingFactory<WeddingShopMainTag> DECODER = new DecodingFactory<WeddingShopMainTag>() {
     public WeddingShopMainTag[] createArray(int size) {
         return (new WeddingShopMainTag[size]);
     }
     
     public WeddingShopMainTag createInstance(int type) {
         // Type 50564 gives a present tag. Any other type gives isPresent false with empty
         // strings.
         if (type == 50564) {
             return new WeddingShopMainTag();
         }
         return new WeddingShopMainTag(false);
     }
     
  };
  public static final Parcelable.Creator<WeddingShopMainTag> CREATOR = new Parcelable.Creator<WeddingShopMainTag>() {
     public WeddingShopMainTag[] newArray(int size) {
         return (new WeddingShopMainTag[size]);
     }
     
     public WeddingShopMainTag createFromParcel(Parcel in) {
         WeddingShopMainTag obj = new WeddingShopMainTag();
         do {
             // Each case must read the same type that writeToParcel wrote after its key: an int
             // flag or a string here.
             switch (in.readInt()) {
                 case 2633:
                     obj.isPresent = (in.readInt()==1);
                     break;
                 case 61380:
                     obj.tagName = in.readString();
                     break;
                 case 9180:
                     obj.tagValue = in.readString();
                     break;
                 case -1:
                     return obj;
             }
         } while (true);
     }
     
  };
  @SerializedName("tagName")
  public String tagName;
  @SerializedName("tagValue")
  public String tagValue;
  
  public void decode(Unarchiver decoder)
     throws ArchiveException
  {
    do {
        int key = decoder.readMemberHash16();
        // Zero or below stops decoding. A tag missing from the stream keeps its empty-string
        // default.
        if (key <= 0) {
            break;
        }
        switch (key) {
            case 2633:
                isPresent = decoder.readBoolean();
                break;
            case 61380:
                tagName = decoder.readString();
                break;
            case 9180:
                tagValue = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
        }
    } while (true);
    return;
  }
  
  public void writeToParcel(Parcel out, int flags) {
    // Writes each key before its value and closes with -1, the marker createFromParcel waits for.
    out.writeInt(2633);
    out.writeInt((isPresent? 1 : 0));
    out.writeInt(61380);
    out.writeString(tagName);
    out.writeInt(9180);
    out.writeString(tagValue);
    out.writeInt(-1);
  }
  
  /**
   * Returns null for null or empty input, which WeddingShopCaseDo stores as a null MainTags. An
   * array {t, null} becomes {t.toDPObject(), null}.
   */
  public static DPObject[] toDPObjectArray(WeddingShopMainTag[] array) {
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
    DPObject.Editor dpo = new DPObject("WeddingShopMainTag").edit();
    dpo.putBoolean("IsPresent", isPresent);
    dpo.putString("TagName", tagName);
    dpo.putString("TagValue", tagValue);
    return dpo.generate();
  }
  
  public WeddingShopMainTag () {
    this.isPresent = true;
    this.tagName = "";
    this.tagValue = "";
  }
  
  public WeddingShopMainTag (boolean isPresent) {
    this.isPresent = isPresent;
    this.tagName = "";
    this.tagValue = "";
  }
  
  public WeddingShopMainTag (boolean isPresent, int recursionDepth) {
    recursionDepth ++;
    this.isPresent = isPresent;
    this.tagName = "";
    this.tagValue = "";
  }
}
