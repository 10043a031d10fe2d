/*
 * Groups three String contact fields (qq, mobileNo, name) with one nested MCOrderInfo and an array
 * of MCShopSimpleInfo. decode hands the nested members to those classes' own DECODER factories, so
 * their type checks and decode methods run inside this object's stream. The Parcel path nests the
 * children the same way: orderInfo goes through writeParcelable and shopList through
 * writeTypedArray, and the constructor reads them back in that same order after the three Strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MCStartupOrderInfo implements Parcelable, Decoding {
    public static final DecodingFactory<MCStartupOrderInfo> DECODER = new DecodingFactory<MCStartupOrderInfo>() {
        public MCStartupOrderInfo[] createArray(int size) {
            return new MCStartupOrderInfo[size];
        }

        public MCStartupOrderInfo createInstance(int type) {
            return type == 28286 ? new MCStartupOrderInfo() : null;
        }
    };
    public static final Creator<MCStartupOrderInfo> CREATOR = new Creator<MCStartupOrderInfo>() {
        public MCStartupOrderInfo createFromParcel(Parcel source) {
            return new MCStartupOrderInfo(source);
        }

        public MCStartupOrderInfo[] newArray(int size) {
            return new MCStartupOrderInfo[size];
        }
    };
    public String mobileNo;
    public String name;
    public MCOrderInfo orderInfo;
    public String qq;
    public MCShopSimpleInfo[] shopList;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 2624:
                        this.qq = unarchiver.readString();
                        break;
                    case 6037:
                        // readArray builds the array through MCShopSimpleInfo.DECODER, which
                        // creates each element so that element can decode its own members.
                        this.shopList = unarchiver.readArray(MCShopSimpleInfo.DECODER);
                        break;
                    case 18666:
                        // The nested order is built by MCOrderInfo.DECODER. If key 18666 never
                        // appears, orderInfo stays null.
                        this.orderInfo = unarchiver.readObject(MCOrderInfo.DECODER);
                        break;
                    case 34272:
                        this.mobileNo = unarchiver.readString();
                        break;
                    case 61071:
                        this.name = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.qq);
        out.writeString(this.mobileNo);
        out.writeString(this.name);
        // flags are passed to the nested objects' writes. writeParcelable and writeTypedArray both
        // accept null, so missing children round-trip as null.
        out.writeParcelable(this.orderInfo, flags);
        out.writeTypedArray(this.shopList, flags);
    }

    public MCStartupOrderInfo() {
    }

    private MCStartupOrderInfo(Parcel in) {
        this.qq = in.readString();
        this.mobileNo = in.readString();
        this.name = in.readString();
        // readParcelable resolves the class name stored by writeParcelable using the given
        // SingleClassLoader. The cast holds because writeToParcel only puts an MCOrderInfo, or
        // null, in this slot.
        this.orderInfo = (MCOrderInfo) in.readParcelable(new SingleClassLoader(MCOrderInfo.class));
        // createTypedArray mirrors writeTypedArray: it builds each element through
        // MCShopSimpleInfo.CREATOR and returns null when a null array was written.
        this.shopList = in.createTypedArray(MCShopSimpleInfo.CREATOR);
    }
}
