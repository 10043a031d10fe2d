/*
 * Models one booking order record: order and shop ids, booking type, creation and update times,
 * customer name and phone, order status text and id, remark, shop full name, plus the inherited
 * isPresent flag. decode fills it by member key from an Unarchiver. CREATOR and writeToParcel
 * exchange tagged key/value pairs closed by -1, using the same key for each field as decode does.
 * toDPObject copies every field into a DPObject. Each constructor leaves the strings empty and the
 * ints zero; they differ only in isPresent.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingUserDo extends BasicModel {
   public static final DecodingFactory<BookingUserDo> DECODER = new DecodingFactory<BookingUserDo>() {
      public BookingUserDo[] createArray(int size) {
         return new BookingUserDo[size];
      }

      public BookingUserDo createInstance(int flag) {
         // Never null. The matching tag gives isPresent true, and any other flag gives a
         // placeholder with isPresent false.
         return flag == '\u3be1'?new BookingUserDo():new BookingUserDo(false);
      }
   };
   public static final Creator<BookingUserDo> CREATOR = new Creator<BookingUserDo>() {
      public BookingUserDo createFromParcel(Parcel parcel) {
         // Built by the default constructor, so any field absent from the parcel stays "" or 0 and
         // isPresent stays true.
         BookingUserDo obj = new BookingUserDo();

         while(true) {
            // Reads key ints until -1; each recognised key is followed by exactly one value of the
            // type that key expects.
            int flag = parcel.readInt();
            if(flag == -1) {
               return obj;
            }

            switch(flag) {
            case 2633:
               // Only a stored 1 counts as present; any other int reads as false.
               obj.isPresent = parcel.readInt() == 1;
               break;
            case 14221:
               obj.orderstatus = parcel.readString();
               break;
            case 15887:
               obj.remark = parcel.readString();
               break;
            case 21909:
               obj.lastUpdateTime = parcel.readString();
               break;
            case 29122:
               obj.creatTime = parcel.readString();
               break;
            case 30343:
               obj.shopFullName = parcel.readString();
               break;
            case 31070:
               obj.shopId = parcel.readInt();
               break;
            case 38673:
               obj.customerPhone = parcel.readString();
               break;
            case 38828:
               obj.orderId = parcel.readInt();
               break;
            case 40155:
               obj.customerName = parcel.readString();
               break;
            case 43165:
               obj.bookingType = parcel.readString();
               break;
            case 52022:
               // No default branch follows. An unlisted key consumes no value, and the int after
               // it is read as the next key.
               obj.orderstatusId = parcel.readString();
            }
         }
      }

      public BookingUserDo[] newArray(int size) {
         return new BookingUserDo[size];
      }
   };
   /**
    * Gson uses the names in these SerializedName annotations as the JSON keys for each field.
    */
   @SerializedName("orderId")
   public int orderId;
   @SerializedName("bookingType")
   public String bookingType;
   @SerializedName("creatTime")
   public String creatTime;
   @SerializedName("lastUpdateTime")
   public String lastUpdateTime;
   @SerializedName("customerName")
   public String customerName;
   @SerializedName("customerPhone")
   public String customerPhone;
   @SerializedName("orderstatus")
   public String orderstatus;
   @SerializedName("orderstatusId")
   public String orderstatusId;
   @SerializedName("remark")
   public String remark;
   @SerializedName("shopFullName")
   public String shopFullName;
   @SerializedName("shopId")
   public int shopId;


   public void decode(Unarchiver decoder) throws ArchiveException {
      while(true) {
         // Stops at a key of zero or below. Members never sent keep the values set by the
         // constructor that made this instance.
         int m = decoder.readMemberHash16();
         if(m <= 0) {
            return;
         }

         switch(m) {
         case 2633:
            this.isPresent = decoder.readBoolean();
            break;
         case 14221:
            this.orderstatus = decoder.readString();
            break;
         case 15887:
            this.remark = decoder.readString();
            break;
         case 21909:
            this.lastUpdateTime = decoder.readString();
            break;
         case 29122:
            this.creatTime = decoder.readString();
            break;
         case 30343:
            this.shopFullName = decoder.readString();
            break;
         case 31070:
            this.shopId = decoder.readInt();
            break;
         case 38673:
            this.customerPhone = decoder.readString();
            break;
         case 38828:
            this.orderId = decoder.readInt();
            break;
         case 40155:
            this.customerName = decoder.readString();
            break;
         case 43165:
            this.bookingType = decoder.readString();
            break;
         case 52022:
            this.orderstatusId = decoder.readString();
            break;
         default:
            // Skipping the value of an unmapped key keeps the stream positioned on the next key.
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel out, int flags) {
      // Every field is written, each preceded by its key. A new field needs both a pair here and a
      // matching case in CREATOR, or the reader misreads the rest of the stream.
      out.writeInt(2633);
      // true is written as 1 and false as 0, matching the reader's readInt() == 1 test.
      out.writeInt(this.isPresent?1:0);
      out.writeInt(38828);
      out.writeInt(this.orderId);
      out.writeInt(43165);
      out.writeString(this.bookingType);
      out.writeInt(29122);
      out.writeString(this.creatTime);
      out.writeInt(21909);
      out.writeString(this.lastUpdateTime);
      out.writeInt(40155);
      out.writeString(this.customerName);
      out.writeInt(38673);
      out.writeString(this.customerPhone);
      out.writeInt(14221);
      out.writeString(this.orderstatus);
      out.writeInt(52022);
      out.writeString(this.orderstatusId);
      out.writeInt(15887);
      out.writeString(this.remark);
      out.writeInt(30343);
      out.writeString(this.shopFullName);
      out.writeInt(31070);
      out.writeInt(this.shopId);
      out.writeInt(-1);
   }

   /**
    * Same conversion rules as the detail class: null or empty input gives null, and null elements
    * stay null at their index.
    */
   public static DPObject[] toDPObjectArray(BookingUserDo[] array) {
      DPObject[] dpArray = null;
      if(array != null && array.length > 0) {
         dpArray = new DPObject[array.length];
         int i = 0;

         for(int length = array.length; i < length; ++i) {
            if(array[i] != null) {
               dpArray[i] = array[i].toDPObject();
            } else {
               dpArray[i] = null;
            }
         }
      }

      return dpArray;
   }

   public DPObject toDPObject() {
      // All fields are put unconditionally, including empty strings and zeros. Each DPObject key
      // is the field name with its first letter in upper case, for example "Orderstatus" and
      // "ShopId".
      return (new DPObject("BookingUserDo")).edit().putBoolean("IsPresent", this.isPresent).putInt("OrderId", this.orderId).putString("BookingType", this.bookingType).putString("CreatTime", this.creatTime).putString("LastUpdateTime", this.lastUpdateTime).putString("CustomerName", this.customerName).putString("CustomerPhone", this.customerPhone).putString("Orderstatus", this.orderstatus).putString("OrderstatusId", this.orderstatusId).putString("Remark", this.remark).putString("ShopFullName", this.shopFullName).putInt("ShopId", this.shopId).generate();
   }

   public BookingUserDo() {
      // isPresent true with all values empty or zero; CREATOR relies on these as the baseline for
      // keys the parcel omits.
      this.isPresent = true;
      this.orderId = 0;
      this.bookingType = "";
      this.creatTime = "";
      this.lastUpdateTime = "";
      this.customerName = "";
      this.customerPhone = "";
      this.orderstatus = "";
      this.orderstatusId = "";
      this.remark = "";
      this.shopFullName = "";
      this.shopId = 0;
   }

   public BookingUserDo(boolean passThroughIsPresent) {
      // The caller chooses isPresent; DECODER passes false here when the flag is not this class's
      // type tag.
      this.isPresent = passThroughIsPresent;
      this.orderId = 0;
      this.bookingType = "";
      this.creatTime = "";
      this.lastUpdateTime = "";
      this.customerName = "";
      this.customerPhone = "";
      this.orderstatus = "";
      this.orderstatusId = "";
      this.remark = "";
      this.shopFullName = "";
      this.shopId = 0;
   }

   public BookingUserDo(boolean passThroughIsPresent, int initCounter) {
      // Called by BookingUserDetailDo with its depth counter. The fields get the same empty
      // defaults as the other constructors, and no nested models are created.
      ++initCounter;
      this.isPresent = passThroughIsPresent;
      this.orderId = 0;
      this.bookingType = "";
      this.creatTime = "";
      this.lastUpdateTime = "";
      this.customerName = "";
      this.customerPhone = "";
      this.orderstatus = "";
      this.orderstatusId = "";
      this.remark = "";
      this.shopFullName = "";
      this.shopId = 0;
   }
}
