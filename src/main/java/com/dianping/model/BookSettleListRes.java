/*
 * Holds a settlement list response: a single BookSettleDo held in list, a title, the next start
 * index and an end flag. decode reads the nested BookSettleDo as one object through its DECODER
 * rather than as an array. The Parcel path writes the nested object with writeParcelable and reads
 * it back through a SingleClassLoader for BookSettleDo. The four fields travel in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleListRes implements Parcelable, Decoding {
   public static final DecodingFactory<BookSettleListRes> DECODER = new DecodingFactory<BookSettleListRes>() {
      public BookSettleListRes[] createArray(int size) {
         return new BookSettleListRes[size];
      }

      public BookSettleListRes createInstance(int flag) {
         // Returns null unless the flag is this class's type tag.
         return flag == '\u93ee'?new BookSettleListRes():null;
      }
   };
   public static final Creator<BookSettleListRes> CREATOR = new Creator<BookSettleListRes>() {
      public BookSettleListRes createFromParcel(Parcel parcel) {
         return new BookSettleListRes(parcel);
      }

      public BookSettleListRes[] newArray(int size) {
         return new BookSettleListRes[size];
      }
   };
   public BookSettleDo list;
   public String title;
   public int nextStartIndex;
   public boolean isEnd;


   public void decode(Unarchiver decoder) throws ArchiveException {
      // Reads until a key of zero or below. Keys not in the stream leave list and title null,
      // nextStartIndex 0 and isEnd false.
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
            // The nested object is read with readObject, so list holds one BookSettleDo, not an
            // array.
            this.list = decoder.readObject(BookSettleDo.DECODER);
            break;
         case 14057:
            this.title = decoder.readString();
            break;
         case 22275:
            this.nextStartIndex = decoder.readInt();
            break;
         default:
            // Skipping keeps the reader aligned when the stream carries members this class does
            // not map.
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel dest, int flags) {
      // writeParcelable records the object's class before its contents. The constructor reads it
      // back with a loader bound to BookSettleDo, and it must come first there as well.
      dest.writeParcelable(this.list, flags);
      dest.writeString(this.title);
      dest.writeInt(this.nextStartIndex);
      // isEnd is stored as 1 or 0; on reading, only 1 becomes true.
      dest.writeInt(this.isEnd?1:0);
   }

   public int describeContents() {
      return 0;
   }

   public BookSettleListRes() {
   }

   private BookSettleListRes(Parcel parcel) {
      // The cast assumes the parcel holds a BookSettleDo, or null if a null was written.
      this.list = (BookSettleDo)parcel.readParcelable(new SingleClassLoader(BookSettleDo.class));
      this.title = parcel.readString();
      this.nextStartIndex = parcel.readInt();
      this.isEnd = parcel.readInt() == 1;
   }

}
