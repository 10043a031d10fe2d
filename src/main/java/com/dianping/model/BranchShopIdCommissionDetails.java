/*
 * Holds a branch shop's commission details, including a nested stair object, filled either from
 * the archive by decode or from a Parcel. The Parcel form is positional: writeToParcel writes the
 * members in a fixed order, and the private Parcel constructor must read them back in exactly that
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 分店佣金信息
 */
public class BranchShopIdCommissionDetails implements Parcelable, Decoding {

    /**
     * createInstance returns an object only for type 15523; for any other type it returns null.
     */
    public static final DecodingFactory<BranchShopIdCommissionDetails> DECODER = new DecodingFactory<BranchShopIdCommissionDetails>() {

        public BranchShopIdCommissionDetails[] createArray(int size) {
            return (new BranchShopIdCommissionDetails[size]);
        }


        public BranchShopIdCommissionDetails createInstance(int type) {
            switch (type) {
                case 15523:
                    return new BranchShopIdCommissionDetails();
                default:
                    return null;
            }
        }
    };
    /**
     * 分店佣金详情跳转链接
     */
    public String actionUrl;
    /**
     * 默认false。是否显示分店佣金
     */
    public boolean isShow;
    /**
     * 反佣阶梯信息
     */
    public CommiReduceStair commiReduceStair;
    /**
     * 节省的佣金费用
     */
    public String savedCommission;
    /**
     * 分店名称
     */
    public String shopName;
    public static final Creator<BranchShopIdCommissionDetails> CREATOR = new Creator<BranchShopIdCommissionDetails>() {

        public BranchShopIdCommissionDetails[] newArray(int size) {
            return (new BranchShopIdCommissionDetails[size]);
        }


        public BranchShopIdCommissionDetails createFromParcel(Parcel in) {
            return new BranchShopIdCommissionDetails(in);
        }
    };

    /**
     * Loops over 16-bit member keys until one is zero or less, and skips unknown keys with
     * skipAnyObject, so extra members do not stop decoding.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 37000:
                    actionUrl = decoder.readString();
                    break;
                case 3823:
                    isShow = decoder.readBoolean();
                    break;
                case 59853:
                    commiReduceStair = decoder.readObject(CommiReduceStair.DECODER);
                    break;
                case 16956:
                    savedCommission = decoder.readString();
                    break;
                case 46537:
                    shopName = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public int describeContents() {
        return 0;
    }


    /**
     * The order is actionUrl, isShow as 1 or 0, commiReduceStair, savedCommission, shopName. A
     * change here needs the same change in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(actionUrl);
        out.writeInt(isShow ? 1 : 0);
        out.writeParcelable(commiReduceStair, flags);
        out.writeString(savedCommission);
        out.writeString(shopName);
    }


    /**
     * Every member keeps Java's default (null strings, false, a null stair) until decode sets it.
     */
    public BranchShopIdCommissionDetails() {
    }

    private BranchShopIdCommissionDetails(Parcel in) {
        this.actionUrl = in.readString();
        this.isShow = (in.readInt() == 1);
        // Needs a loader that can resolve CommiReduceStair to rebuild the nested parcelable.
        this.commiReduceStair = in.readParcelable(new SingleClassLoader(CommiReduceStair.class));
        this.savedCommission = in.readString();
        this.shopName = in.readString();
    }

}
