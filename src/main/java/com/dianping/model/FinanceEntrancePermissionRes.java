/*
 * Holds a permission flag and a shop account id. decode fills them from an Unarchiver stream, and
 * they travel through an Android Parcel as two ints, the flag first.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FinanceEntrancePermissionRes implements Parcelable, Decoding {

    public static final DecodingFactory<FinanceEntrancePermissionRes> DECODER = new DecodingFactory<FinanceEntrancePermissionRes>() {
        public FinanceEntrancePermissionRes[] createArray(int size) {
            return (new FinanceEntrancePermissionRes[size]);
        }

        // Only token 13807 yields an instance; any other token yields null.
        public FinanceEntrancePermissionRes createInstance(int token) {
            if (token == 13807) {
                return new FinanceEntrancePermissionRes();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<FinanceEntrancePermissionRes> CREATOR = new Parcelable.Creator<FinanceEntrancePermissionRes>() {
        public FinanceEntrancePermissionRes[] newArray(int size) {
            return (new FinanceEntrancePermissionRes[size]);
        }

        public FinanceEntrancePermissionRes createFromParcel(Parcel source) {
            return new FinanceEntrancePermissionRes(source);
        }
    };
    /**
     * 是否有财务权限
     */
    public boolean hasPermission;
    /**
     * 商户身份id
     */
    public int shopAccountId;

    /**
     * Reads the flag with readBoolean and the id with readInt, each under its own hash, and skips
     * other hashes so the stream stays aligned. Members that are absent leave the flag false and
     * the id 0.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 21044: {
                    this.hasPermission = decoder.readBoolean();
                    break;
                }
                case 52175: {
                    this.shopAccountId = decoder.readInt();
                    break;
                }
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
     * The flag is written as 1 or 0 before the id. The private constructor reads in the same order
     * and treats only 1 as true.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt((hasPermission) ? 1 : 0);
        out.writeInt(shopAccountId);
    }

    public FinanceEntrancePermissionRes() {

    }

    private FinanceEntrancePermissionRes(Parcel in) {
        hasPermission = in.readInt() == 1;
        shopAccountId = in.readInt();
    }
}
