/*
 * Carries the request fields for one settlement group detail page and moves them between two
 * formats. decode fills the fields from an Unarchiver stream by member key. writeToParcel and the
 * private Parcel constructor copy the same three fields across Android parcels in a fixed order.
 * DECODER and CREATOR are the factories those two paths use to make instances.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleGroupDetailReq implements Parcelable, Decoding {
   public static final DecodingFactory<BookSettleGroupDetailReq> DECODER = new DecodingFactory<BookSettleGroupDetailReq>() {
      public BookSettleGroupDetailReq[] createArray(int size) {
         return new BookSettleGroupDetailReq[size];
      }

      public BookSettleGroupDetailReq createInstance(int flag) {
         // Only this class's own type tag yields an instance; any other flag returns null, so
         // callers of this factory must handle null.
         return flag == '\u10b0'?new BookSettleGroupDetailReq():null;
      }
   };
   public static final Creator<BookSettleGroupDetailReq> CREATOR = new Creator<BookSettleGroupDetailReq>() {
      public BookSettleGroupDetailReq createFromParcel(Parcel parcel) {
         return new BookSettleGroupDetailReq(parcel);
      }

      public BookSettleGroupDetailReq[] newArray(int size) {
         return new BookSettleGroupDetailReq[size];
      }
   };
   public String accountId;
   public int payPlanId;
   public int pageGroupType;


   public void decode(Unarchiver decoder) throws ArchiveException {
      // Reads member keys until one is zero or negative. Fields whose keys never appear keep their
      // current values, and a repeated key overwrites the earlier value.
      while(true) {
         int m = decoder.readMemberHash16();
         if(m <= 0) {
            return;
         }

         switch(m) {
         case 19942:
            this.payPlanId = decoder.readInt();
            break;
         case 54915:
            this.accountId = decoder.readString();
            break;
         case 56103:
            this.pageGroupType = decoder.readInt();
            break;
         default:
            // The value of an unknown key is skipped, so the stream stays aligned on the next key.
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel dest, int flags) {
      // The private constructor reads back in exactly this order (string, int, int); changing one
      // side without the other shifts every later field.
      dest.writeString(this.accountId);
      dest.writeInt(this.payPlanId);
      dest.writeInt(this.pageGroupType);
   }

   public int describeContents() {
      return 0;
   }

   public BookSettleGroupDetailReq() {
   }

   private BookSettleGroupDetailReq(Parcel parcel) {
      this.accountId = parcel.readString();
      this.payPlanId = parcel.readInt();
      this.pageGroupType = parcel.readInt();
   }

}
