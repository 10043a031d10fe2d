/*
 * Holds one page of booking users together with a mobile verification result, and converts it
 * between three forms: the binary archive read by decode, an Android Parcel, and a DPObject built
 * by toDPObject. Both decode and createFromParcel loop over key-tagged members until an end
 * marker, so members may arrive in any order. writeToParcel emits the tags that createFromParcel
 * switches on and ends with -1. DECODER picks the starting instance before decode fills it, and
 * the constructors give every member a non-null default, so unset members read as empty.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingUserListDo extends WedMerchantResultList {

  public static final DecodingFactory<BookingUserListDo> DECODER = new DecodingFactory<BookingUserListDo>(

  ) {

    @Override
    public BookingUserListDo[] createArray(int size) {
      return (new BookingUserListDo[size]);
    }

    
    @Override
    public BookingUserListDo createInstance(int type) {
      // Type 11695 yields an instance with isPresent true; any other type yields one with
      // isPresent false, built by the one-argument constructor with the same empty defaults.
      switch(type) {
        case 11695:
            return new BookingUserListDo();
          default:
            return new BookingUserListDo(false);
      }
    }
  };
  @SerializedName("verificationResult")
  public MobileVerificationDo verificationResult;
  @SerializedName("list")
  public BookingUserDo[] list;
  public static final Parcelable.Creator<BookingUserListDo> CREATOR = new Parcelable.Creator<BookingUserListDo>() {

    @Override
    public BookingUserListDo[] newArray(int size) {
      return (new BookingUserListDo[size]);
    }

    
    @Override
    public BookingUserListDo createFromParcel(Parcel source) {
      // Starts from the no-argument constructor, so a tag that is not in the parcel leaves its
      // default: an empty string, an empty list or an absent verification result.
      BookingUserListDo obj = new BookingUserListDo();
      while (true) {
        int type;
        type = source.readInt();
        switch(type) {
          // -1 is the tag that writeToParcel writes last, so reaching it returns the filled
          // object.
          case -1:
            {
              return obj;
            }
          case 2633:
            {
              // Booleans travel as ints; only 1 reads as true.
              obj.isPresent = (source.readInt() == 1);
              break;
            }
          case 6013:
            {
              obj.recordCount = source.readInt();
              break;
            }
          case 62772:
            {
              obj.pageCount = source.readInt();
              break;
            }
          case 16756:
            {
              obj.startPage = source.readInt();
              break;
            }
          case 3851:
            {
              obj.isEnd = (source.readInt() == 1);
              break;
            }
          case 10813:
            {
              obj.nextStartPage = source.readInt();
              break;
            }
          case 42085:
            {
              obj.emptyMsg = source.readString();
              break;
            }
          case 16180:
            {
              // readParcelable needs a loader that can resolve MobileVerificationDo, while the
              // typed array below relies on BookingUserDo.CREATOR instead.
              obj.verificationResult = source.readParcelable(new SingleClassLoader(MobileVerificationDo.class));
              break;
            }
          case 9370:
            {
              obj.list = source.createTypedArray(BookingUserDo.CREATOR);
              break;
            }
        }
      }
    }

    
  }
  ;

  /**
   * A null or empty input returns null. Otherwise the result has the same length and null entries
   * stay null, so [a, null] gives [a.toDPObject(), null].
   */
  public static DPObject[] toDPObjectArray(BookingUserListDo[] array) {
    DPObject[] dpObjArray = null;
    if ((array != null)&&(array.length > 0)) {
      dpObjArray = new DPObject[array.length];
      for (int i = 0,len = array.length; i<len; i++) {
        if (array[i]!= null) {
          dpObjArray[i] = array[i].toDPObject();
        } else {
          dpObjArray[i] = null;
        }
      }
    }
    return dpObjArray;
  }

  
  /**
   * The verification result is stored only when it exists and is marked present, else as null, so
   * the constructors' absent default never appears in the DPObject.
   */
  public DPObject toDPObject() {
    return new  DPObject("BookingUserListDo")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putInt ("RecordCount", recordCount)
                .putInt ("PageCount", pageCount)
                .putInt ("StartPage", startPage)
                .putBoolean("IsEnd", isEnd)
                .putInt ("NextStartPage", nextStartPage)
                .putString ("EmptyMsg", emptyMsg)
                .putObject("VerificationResult", ((verificationResult != null && verificationResult.isPresent) ? verificationResult.toDPObject() : null))
                .putArray ("List", BookingUserDo.toDPObjectArray(list))
                .generate();
  }

  
  /**
   * Reads 16-bit member keys until the reader returns zero or less; nested members are built
   * through their own types' DECODER.
   */
  public void decode(Unarchiver decoder) throws ArchiveException {
    while (true) {
      int key = decoder.readMemberHash16();
      if (key <= 0) {
        break;
      }
      switch(key) {
        case 2633:
          {
            isPresent = decoder.readBoolean();
            break;
          }
        case 6013:
          {
            recordCount = decoder.readInt();
            break;
          }
        case 62772:
          {
            pageCount = decoder.readInt();
            break;
          }
        case 16756:
          {
            startPage = decoder.readInt();
            break;
          }
        case 3851:
          {
            isEnd = decoder.readBoolean();
            break;
          }
        case 10813:
          {
            nextStartPage = decoder.readInt();
            break;
          }
        case 42085:
          {
            emptyMsg = decoder.readString();
            break;
          }
        case 16180:
          {
            verificationResult = decoder.readObject(MobileVerificationDo.DECODER);
            break;
          }
        case 9370:
          {
            list = decoder.readArray(BookingUserDo.DECODER);
            break;
          }
        default:
          // The value of an unknown key is skipped so the members after it stay aligned.
          decoder.skipAnyObject();
          break;
      }
    }
  }

  
  /**
   * Each value follows the tag that createFromParcel expects. The order of pairs is free, but each
   * tag must be paired with the same value type on both sides.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(2633);
    out.writeInt(isPresent ? 1 : 0);
    out.writeInt(6013);
    out.writeInt(recordCount);
    out.writeInt(62772);
    out.writeInt(pageCount);
    out.writeInt(16756);
    out.writeInt(startPage);
    out.writeInt(3851);
    out.writeInt(isEnd ? 1 : 0);
    out.writeInt(10813);
    out.writeInt(nextStartPage);
    out.writeInt(42085);
    out.writeString(emptyMsg);
    out.writeInt(16180);
    out.writeParcelable(verificationResult, flags);
    out.writeInt(9370);
    out.writeTypedArray(list, flags);
    out.writeInt(-1); // end
  }


  /**
   * The one-argument constructor differs from this one only in the isPresent value it sets.
   */
  public BookingUserListDo() {
    this.isPresent = true;
    this.recordCount = 0;
    this.pageCount = 0;
    this.startPage = 0;
    this.isEnd = false;
    this.nextStartPage = 0;
    this.emptyMsg = "";
    this.verificationResult = new MobileVerificationDo(false, 0);
    this.list = new BookingUserDo[0];
  }

  
  public BookingUserListDo(boolean isPresent) {
    this.isPresent = isPresent;
    this.recordCount = 0;
    this.pageCount = 0;
    this.startPage = 0;
    this.isEnd = false;
    this.nextStartPage = 0;
    this.emptyMsg = "";
    this.verificationResult = new MobileVerificationDo(false, 0);
    this.list = new BookingUserDo[0];
  }


  
  /**
   * Builds nested defaults with a depth count. deep is raised by one, and a verification result is
   * created only while that depth is below 12. Called with 10, it passes 11 on; called with 11,
   * the depth becomes 12 and verificationResult stays null, which bounds the chain.
   */
  public BookingUserListDo(boolean isPresent, int deep) {
    deep += 1;
    this.isPresent = isPresent;
    this.recordCount = 0;
    this.pageCount = 0;
    this.startPage = 0;
    this.isEnd = false;
    this.nextStartPage = 0;
    this.emptyMsg = "";
    this.verificationResult = ((deep < 12)?new MobileVerificationDo(false, deep):null);
    this.list = new BookingUserDo[0];
  }

}
