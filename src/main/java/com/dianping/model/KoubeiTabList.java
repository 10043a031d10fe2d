/*
 * Wraps an array of KoubeiTab. decode reads it from one tagged archive member, and the Parcel
 * methods pass it through KoubeiTab's own creator.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KoubeiTabList implements Parcelable, Decoding {
   public static final DecodingFactory<KoubeiTabList> DECODER = new DecodingFactory<KoubeiTabList>() {
      public KoubeiTabList[] createArray(int size) {
         return new KoubeiTabList[size];
      }

      // Token 37020 yields an empty list object; other tokens yield null.
      public KoubeiTabList createInstance(int token) {
         return token == 37020?new KoubeiTabList():null;
      }
   };
   public static final Creator<KoubeiTabList> CREATOR = new Creator<KoubeiTabList>() {
      public KoubeiTabList createFromParcel(Parcel in) {
         return new KoubeiTabList(in);
      }

      public KoubeiTabList[] newArray(int size) {
         return new KoubeiTabList[size];
      }
   };
   public KoubeiTab[] list;

   /**
    * Member 9370 supplies the array through KoubeiTab.DECODER and every other member is skipped.
    * If that member never arrives, list stays null.
    */
   public void decode(Unarchiver decoder) throws ArchiveException {
      while(true) {
         int key = decoder.readMemberHash16();
         if(key <= 0) {
            return;
         }

         switch(key) {
         case 9370:
            this.list = decoder.readArray(KoubeiTab.DECODER);
            break;
         default:
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel dest, int flags) {
      // writeTypedArray writes each element with KoubeiTab's writeToParcel, and createTypedArray
      // in the private constructor rebuilds them with KoubeiTab.CREATOR.
      dest.writeTypedArray(this.list, flags);
   }

   public int describeContents() {
      return 0;
   }

   public KoubeiTabList() {
   }

   private KoubeiTabList(Parcel p) {
      this.list = p.createTypedArray(KoubeiTab.CREATOR);
   }
}
