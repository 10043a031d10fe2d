/*
 * Describes one shop entry with a name, an id, an order status and a selected flag. It is filled
 * either by decode from a keyed archive or from a Parcel. DECODER creates instances only for type
 * code 11441, and MCStartupOrderInfo uses it to build each element of its shopList array. The
 * boolean crosses the Parcel as an int: 1 for true, 0 for false.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MCShopSimpleInfo implements Parcelable, Decoding {
    public static final DecodingFactory<MCShopSimpleInfo> DECODER = new DecodingFactory<MCShopSimpleInfo>() {
        public MCShopSimpleInfo[] createArray(int size) {
            return new MCShopSimpleInfo[size];
        }

        public MCShopSimpleInfo createInstance(int type) {
            return type == 11441 ? new MCShopSimpleInfo() : null;
        }
    };
    public static final Creator<MCShopSimpleInfo> CREATOR = new Creator<MCShopSimpleInfo>() {
        public MCShopSimpleInfo createFromParcel(Parcel source) {
            return new MCShopSimpleInfo(source);
        }

        public MCShopSimpleInfo[] newArray(int size) {
            return new MCShopSimpleInfo[size];
        }
    };
    public boolean selected;
    public String shopName;
    public int shopOrderStatus;
    public int shopId;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 7259:
                        // selected is the only field read with readBoolean; the others are int or
                        // String reads.
                        this.selected = unarchiver.readBoolean();
                        break;
                    case 11651:
                        this.shopName = unarchiver.readString();
                        break;
                    case 20146:
                        this.shopOrderStatus = unarchiver.readInt();
                        break;
                    case 31070:
                        this.shopId = unarchiver.readInt();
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
        int selectedFlag;
        out.writeInt(this.shopOrderStatus);
        // selected is written as the second value, between shopOrderStatus and shopName, which is
        // where the constructor expects it.
        if (this.selected) {
            selectedFlag = 1;
        } else {
            selectedFlag = 0;
        }
        out.writeInt(selectedFlag);
        out.writeString(this.shopName);
        out.writeInt(this.shopId);
    }

    public MCShopSimpleInfo() {
    }

    private MCShopSimpleInfo(Parcel in) {
        // isSelected starts true and is cleared unless the stored int is exactly 1. So a written 1
        // gives true, and 0 or any other value gives false.
        boolean isSelected = true;
        this.shopOrderStatus = in.readInt();
        if (in.readInt() != 1) {
            isSelected = false;
        }
        this.selected = isSelected;
        // shopName and shopId follow the flag, in the same order writeToParcel used.
        this.shopName = in.readString();
        this.shopId = in.readInt();
    }
}
