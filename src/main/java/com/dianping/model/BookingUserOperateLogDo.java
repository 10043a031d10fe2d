/*
 * Holds one operation log entry of a booking, an order status, a remark and a time, all as
 * strings, plus the presence flag. decode fills it from key-tagged archive members. writeToParcel
 * and createFromParcel exchange the same members as an int tag plus a value, ending with -1.
 * toDPObject copies them into a DPObject. Every constructor sets each string to empty, so a member
 * missing from the input reads as empty rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingUserOperateLogDo extends BasicModel {

  public static final DecodingFactory<BookingUserOperateLogDo> DECODER = new DecodingFactory<BookingUserOperateLogDo>(

  ) {

    @Override
    public BookingUserOperateLogDo[] createArray(int size) {
      return (new BookingUserOperateLogDo[size]);
    }

    
    @Override
    public BookingUserOperateLogDo createInstance(int type) {
      // Type 62908 gives a present instance; any other type gives one with isPresent false.
      switch(type) {
        case 62908:
            return new BookingUserOperateLogDo();
          default:
            return new BookingUserOperateLogDo(false);
      }
    }
  };
  /**
   * <p>
   *            预定状态
          </p>
   */
  @SerializedName("orderStatus")
  public String orderStatus;
  /**
   * <p>
   *            日志记录
          </p>
   */
  @SerializedName("remark")
  public String remark;
  /**
   * <p>
   *            操作时间
          </p>
   */
  @SerializedName("addTime")
  public String addTime;
  public static final Parcelable.Creator<BookingUserOperateLogDo> CREATOR = new Parcelable.Creator<BookingUserOperateLogDo>() {

    @Override
    public BookingUserOperateLogDo[] newArray(int size) {
      return (new BookingUserOperateLogDo[size]);
    }

    
    @Override
    public BookingUserOperateLogDo createFromParcel(Parcel source) {
      // Members whose tags are absent from the parcel keep the constructor's empty strings.
      BookingUserOperateLogDo obj = new BookingUserOperateLogDo();
      while (true) {
        int type;
        type = source.readInt();
        switch(type) {
          case -1:
            {
              // -1 is the end tag that writeToParcel writes last.
              return obj;
            }
          case 2633:
            {
              // Only the int 1 reads as true; 0 or any other value gives false.
              obj.isPresent = (source.readInt() == 1);
              break;
            }
          case 32812:
            {
              obj.addTime = source.readString();
              break;
            }
          case 31826:
            {
              obj.orderStatus = source.readString();
              break;
            }
          case 15887:
            {
              obj.remark = source.readString();
              break;
            }
        }
      }
    }

    
  }
  ;

  /**
   * A null or empty input gives null. Otherwise each element maps to its DPObject and null
   * elements stay null at the same index.
   */
  public static DPObject[] toDPObjectArray(BookingUserOperateLogDo[] array) {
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

  
  public DPObject toDPObject() {
    return new  DPObject("BookingUserOperateLogDo")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putString ("OrderStatus", orderStatus)
                .putString ("Remark", remark)
                .putString ("AddTime", addTime)
                .generate();
  }

  
  public void decode(Unarchiver decoder) throws ArchiveException {
    while (true) {
      // A key of zero or less ends the member list.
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
        case 31826:
          {
            orderStatus = decoder.readString();
            break;
          }
        case 15887:
          {
            remark = decoder.readString();
            break;
          }
        case 32812:
          {
            addTime = decoder.readString();
            break;
          }
        default:
          // Skips the value of any key this class does not know, so the stream stays aligned for
          // the members after it.
          decoder.skipAnyObject();
          break;
      }
    }
  }

  
  /**
   * Writes a tag and then a value for each member; the tags must match those in createFromParcel,
   * or the values are not read back.
   */
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(2633);
    out.writeInt(isPresent ? 1 : 0);
    out.writeInt(31826);
    out.writeString(orderStatus);
    out.writeInt(15887);
    out.writeString(remark);
    out.writeInt(32812);
    out.writeString(addTime);
    out.writeInt(-1); // end
  }


  public BookingUserOperateLogDo() {
    this.isPresent = true;
    this.orderStatus = "";
    this.remark = "";
    this.addTime = "";
  }

  
  public BookingUserOperateLogDo(boolean isPresent) {
    this.isPresent = isPresent;
    this.orderStatus = "";
    this.remark = "";
    this.addTime = "";
  }


  
  /**
   * deep is raised but not used further, because no member here is a nested model; the resulting
   * values equal those of the one-argument constructor.
   */
  public BookingUserOperateLogDo(boolean isPresent, int deep) {
    deep += 1;
    this.isPresent = isPresent;
    this.orderStatus = "";
    this.remark = "";
    this.addTime = "";
  }

}
