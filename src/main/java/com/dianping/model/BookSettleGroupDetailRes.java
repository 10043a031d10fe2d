/*
 * Holds one page of settlement group detail results: an end flag, the index to request next, and
 * an array of BookSettleGroupDetailDo items. decode fills it from an Unarchiver by member key and
 * reads the items as an array through their own DECODER. The Parcel path writes and reads the same
 * three fields in one fixed order. The items are carried as a typed array through
 * BookSettleGroupDetailDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleGroupDetailRes implements Parcelable, Decoding {
   public static final DecodingFactory<BookSettleGroupDetailRes> DECODER = new DecodingFactory<BookSettleGroupDetailRes>() {
      public BookSettleGroupDetailRes[] createArray(int size) {
         return new BookSettleGroupDetailRes[size];
      }

      public BookSettleGroupDetailRes createInstance(int flag) {
         // Returns null for any flag other than this class's type tag.
         return flag == '\u10b6'?new BookSettleGroupDetailRes():null;
      }
   };
   public static final Creator<BookSettleGroupDetailRes> CREATOR = new Creator<BookSettleGroupDetailRes>() {
      public BookSettleGroupDetailRes createFromParcel(Parcel parcel) {
         return new BookSettleGroupDetailRes(parcel);
      }

      public BookSettleGroupDetailRes[] newArray(int size) {
         return new BookSettleGroupDetailRes[size];
      }
   };
   public boolean isEnd;
   public int nextStartIndex;
   public BookSettleGroupDetailDo[] list;


   public void decode(Unarchiver decoder) throws ArchiveException {
      // Stops at the first key that is zero or negative; fields absent from the stream keep their
      // defaults (false, 0, null).
      while(true) {
         int m = decoder.readMemberHash16();
         if(m <= 0) {
            return;
         }

         switch(m) {
         case 3851:
            this.isEnd = decoder.readBoolean();
            break;
         case 9370:
            this.list = decoder.readArray(BookSettleGroupDetailDo.DECODER);
            break;
         case 22275:
            this.nextStartIndex = decoder.readInt();
            break;
         default:
            // Unrecognised members are skipped whole, so decoding goes on with the next key.
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel dest, int flags) {
      // Booleans travel as ints: true is written as 1, and the constructor treats only 1 as true.
      // A stored 1 reads back true and 0 reads back false.
      dest.writeInt(this.isEnd?1:0);
      dest.writeInt(this.nextStartIndex);
      // A null list is written as a null marker, and createTypedArray returns null for it, so null
      // round-trips. The order isEnd, nextStartIndex, list must match the constructor.
      dest.writeTypedArray(this.list, flags);
   }

   public int describeContents() {
      return 0;
   }

   public BookSettleGroupDetailRes() {
   }

   private BookSettleGroupDetailRes(Parcel parcel) {
      this.isEnd = parcel.readInt() == 1;
      this.nextStartIndex = parcel.readInt();
      this.list = parcel.createTypedArray(BookSettleGroupDetailDo.CREATOR);
   }

}
