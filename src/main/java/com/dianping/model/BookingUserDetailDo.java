/*
 * Models a booking user's detail: a BookingUserDo record, an array of BookingUserOperateLogDo
 * entries, a words string, and the inherited isPresent flag. decode reads it from an Unarchiver by
 * member key. The Parcel pair writes and reads tagged key/value pairs closed by -1. toDPObject
 * builds a DPObject whose nested parts come from the child classes' own converters. The
 * constructors set non-null defaults, and the two-argument one passes a depth counter to the
 * nested user.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingUserDetailDo extends BasicModel {
   public static final DecodingFactory<BookingUserDetailDo> DECODER = new DecodingFactory<BookingUserDetailDo>() {
      public BookingUserDetailDo[] createArray(int size) {
         return new BookingUserDetailDo[size];
      }

      public BookingUserDetailDo createInstance(int flag) {
         // Never returns null. The matching tag gives an instance with isPresent true, and any
         // other flag gives one with isPresent false.
         return flag == '\u709b'?new BookingUserDetailDo():new BookingUserDetailDo(false);
      }
   };
   public static final Creator<BookingUserDetailDo> CREATOR = new Creator<BookingUserDetailDo>() {
      public BookingUserDetailDo createFromParcel(Parcel parcel) {
         // Starts from the default constructor, so a field whose key is missing from the parcel
         // keeps its default value.
         BookingUserDetailDo obj = new BookingUserDetailDo();

         while(true) {
            // Each entry is a key int followed by its value, and -1 ends the object. A key not
            // listed below reads no value, so the next int is taken as a key.
            int flag = parcel.readInt();
            if(flag == -1) {
               return obj;
            }

            switch(flag) {
            case 2633:
               obj.isPresent = parcel.readInt() == 1;
               break;
            case 11895:
               obj.words = parcel.readString();
               break;
            case 19499:
               // The nested user is read with a class loader tied to BookingUserDo.
               obj.bookingUser = (BookingUserDo)parcel.readParcelable(new SingleClassLoader(BookingUserDo.class));
               break;
            case 47599:
               obj.bookingUserOperateLogList = parcel.createTypedArray(BookingUserOperateLogDo.CREATOR);
            }
         }
      }

      public BookingUserDetailDo[] newArray(int size) {
         return new BookingUserDetailDo[size];
      }
   };
   /**
    * Gson maps each of these fields to the JSON name given in its SerializedName annotation.
    */
   @SerializedName("bookingUser")
   public BookingUserDo bookingUser;
   @SerializedName("bookingUserOperateLogList")
   public BookingUserOperateLogDo[] bookingUserOperateLogList;
   @SerializedName("words")
   public String words;


   /**
    * Loops over member keys until one is zero or below. The nested user and the log array go
    * through their own DECODERs, and unknown keys are skipped.
    */
   public void decode(Unarchiver decoder) throws ArchiveException {
      while(true) {
         int m = decoder.readMemberHash16();
         if(m <= 0) {
            return;
         }

         switch(m) {
         case 2633:
            this.isPresent = decoder.readBoolean();
            break;
         case 11895:
            this.words = decoder.readString();
            break;
         case 19499:
            this.bookingUser = decoder.readObject(BookingUserDo.DECODER);
            break;
         case 47599:
            this.bookingUserOperateLogList = decoder.readArray(BookingUserOperateLogDo.DECODER);
            break;
         default:
            decoder.skipAnyObject();
         }
      }
   }

   public void writeToParcel(Parcel out, int flags) {
      // Each key written here matches a case in CREATOR. The reader matches pairs by key, so their
      // order is free, but the -1 terminator must stay last.
      out.writeInt(2633);
      out.writeInt(this.isPresent?1:0);
      out.writeInt(19499);
      out.writeParcelable(this.bookingUser, flags);
      out.writeInt(47599);
      out.writeTypedArray(this.bookingUserOperateLogList, flags);
      out.writeInt(11895);
      out.writeString(this.words);
      out.writeInt(-1);
   }

   /**
    * Null or empty input returns null rather than an empty array. Otherwise positions are kept, so
    * [a, null] becomes [a's DPObject, null].
    */
   public static DPObject[] toDPObjectArray(BookingUserDetailDo[] array) {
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
      // BookingUser is set only when the nested user exists and its isPresent is true. The default
      // nested user is built with isPresent false, so a fresh instance puts null there.
      return (new DPObject("BookingUserDetailDo")).edit().putBoolean("IsPresent", this.isPresent).putObject("BookingUser", this.bookingUser != null && this.bookingUser.isPresent?this.bookingUser.toDPObject():null).putArray("BookingUserOperateLogList", BookingUserOperateLogDo.toDPObjectArray(this.bookingUserOperateLogList)).putString("Words", this.words).generate();
   }

   public BookingUserDetailDo() {
      // The default constructor marks the object present and gives non-null empty values, so
      // readers need no null checks on a new instance.
      this.isPresent = true;
      this.bookingUser = new BookingUserDo(false, 0);
      this.bookingUserOperateLogList = new BookingUserOperateLogDo[0];
      this.words = "";
   }

   public BookingUserDetailDo(boolean passThroughIsPresent) {
      this.isPresent = passThroughIsPresent;
      this.bookingUser = new BookingUserDo(false, 0);
      this.bookingUserOperateLogList = new BookingUserOperateLogDo[0];
      this.words = "";
   }

   /**
    * Worked example: initCounter 10 becomes 11, which is below 12, so a nested
    * BookingUserDo(false, 11) is made. An initCounter of 11 becomes 12, and bookingUser is left
    * null.
    */
   public BookingUserDetailDo(boolean passThroughIsPresent, int initCounter) {
      ++initCounter;
      this.isPresent = passThroughIsPresent;
      BookingUserDo user;
      // nested models stop being created past a fixed depth
      if(initCounter < 12) {
         user = new BookingUserDo(false, initCounter);
      } else {
         user = null;
      }

      this.bookingUser = user;
      this.bookingUserOperateLogList = new BookingUserOperateLogDo[0];
      this.words = "";
   }
}
