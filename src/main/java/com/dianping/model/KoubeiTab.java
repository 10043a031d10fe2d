/*
 * Describes one tab: a name, two icon URLs, an element id, an action URL and an H5 flag. decode
 * fills the fields from tagged archive members in any order. writeToParcel and the private
 * constructor move them through a Parcel in one fixed positional order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KoubeiTab implements Parcelable, Decoding {
   public static final DecodingFactory<KoubeiTab> DECODER = new DecodingFactory<KoubeiTab>() {
      public KoubeiTab[] createArray(int size) {
         return new KoubeiTab[size];
      }

      // Token 5891 yields an empty tab; any other token yields null.
      public KoubeiTab createInstance(int token) {
         return token == 5891?new KoubeiTab():null;
      }
   };
   public static final Creator<KoubeiTab> CREATOR = new Creator<KoubeiTab>() {
      public KoubeiTab createFromParcel(Parcel in) {
         return new KoubeiTab(in);
      }

      public KoubeiTab[] newArray(int size) {
         return new KoubeiTab[size];
      }
   };
   public String clickIconUrl;
   public String defaultIconUrl;
   public String tabName;
   public String elementId;
   public String actionUrl;
   public boolean isH5Page;

   /**
    * Loops until readMemberHash16 returns zero or less. Unknown members are skipped, and fields
    * that are not sent stay null or false.
    */
   public void decode(Unarchiver decoder) throws ArchiveException {
      while(true) {
         int key = decoder.readMemberHash16();
         if(key <= 0) {
            return;
         }

         switch(key) {
         case 4382:
            this.elementId = decoder.readString();
            break;
         case 14458:
            this.actionUrl = decoder.readString();
            break;
         case 22973:
            this.defaultIconUrl = decoder.readString();
            break;
         case 25405:
            this.clickIconUrl = decoder.readString();
            break;
         case 30011:
            this.tabName = decoder.readString();
            break;
         case 60022:
            this.isH5Page = decoder.readBoolean();
            break;
         default:
            decoder.skipAnyObject();
         }
      }
   }

   /**
    * The order is clickIconUrl, defaultIconUrl, tabName, elementId, actionUrl, isH5Page, the same
    * as in the private constructor. A new field must go at the same position in both.
    */
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.clickIconUrl);
      dest.writeString(this.defaultIconUrl);
      dest.writeString(this.tabName);
      dest.writeString(this.elementId);
      dest.writeString(this.actionUrl);
      // The flag travels as an int with 1 for true; the reader treats any other value as false.
      dest.writeInt(this.isH5Page?1:0);
   }

   public int describeContents() {
      return 0;
   }

   public KoubeiTab() {
   }

   private KoubeiTab(Parcel p) {
      this.clickIconUrl = p.readString();
      this.defaultIconUrl = p.readString();
      this.tabName = p.readString();
      this.elementId = p.readString();
      this.actionUrl = p.readString();
      this.isH5Page = p.readInt() == 1;
   }
}
