/*
 * Carries the request fields for a settlement list: shop id, account id and pay plan id. decode
 * fills them by member key from an Unarchiver. The Parcel pair writes and reads them in one fixed
 * order. DECODER and CREATOR supply new instances and arrays for those two paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleListReq implements Parcelable, Decoding {
   public static final DecodingFactory<BookSettleListReq> DECODER = new DecodingFactory<BookSettleListReq>() {
      public BookSettleListReq[] createArray(int size) {
         return new BookSettleListReq[size];
      }

      public BookSettleListReq createInstance(int flag) {
         // Any flag other than this class's type tag gives null, not a placeholder instance.
         return flag == '\u93ec'?new BookSettleListReq():null;
      }
   };
   public static final Creator<BookSettleListReq> CREATOR = new Creator<BookSettleListReq>() {
      public BookSettleListReq createFromParcel(Parcel parcel) {
         return new BookSettleListReq(parcel);
      }

      public BookSettleListReq[] newArray(int size) {
         return new BookSettleListReq[size];
      }
   };
   public int shopId;
   public String accountId;
   public int payPlanId;


   public void decode(Unarchiver decoder) throws ArchiveException {
      // Loops over member keys and ends on a key of zero or below. A field with no key in the
      // stream stays 0 or null.
      while(true) {
         int m = decoder.readMemberHash16();
         if(m <= 0) {
            return;
         }

         switch(m) {
         case 19942:
            this.payPlanId = decoder.readInt();
            break;
         case 31070:
            this.shopId = decoder.readInt();
            break;
         case 54915:
            this.accountId = decoder.readString();
            break;
         default:
            // An unknown member's value is skipped so the next key is read from the right
            // position.
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel out, int flags) {
      // Order is int, string, int; the private constructor must read in the same sequence or
      // values land in the wrong fields.
      out.writeInt(this.shopId);
      out.writeString(this.accountId);
      out.writeInt(this.payPlanId);
   }

   public int describeContents() {
      return 0;
   }

   public BookSettleListReq() {
   }

   private BookSettleListReq(Parcel parcel) {
      this.shopId = parcel.readInt();
      this.accountId = parcel.readString();
      this.payPlanId = parcel.readInt();
   }

}
