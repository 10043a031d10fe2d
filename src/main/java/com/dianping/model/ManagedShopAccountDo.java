/*
 * Describes one managed shop account (shop, account name and id, phone fields, module names and
 * edit flag), decoded from the archive stream or moved through a Parcel. DECODER makes an empty
 * object for its type code, and decode assigns the nine fields by member hash. writeToParcel and
 * the private constructor share one field order. The shopName and shopId hashes are the same
 * values MPShop maps to its fields of those names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ManagedShopAccountDo implements Parcelable, Decoding {
    public static final DecodingFactory<ManagedShopAccountDo> DECODER = new DecodingFactory<ManagedShopAccountDo>() {
        @Override
        public ManagedShopAccountDo[] createArray(int size) {
            return new ManagedShopAccountDo[size];
        }

        @Override
        public ManagedShopAccountDo createInstance(int type) {
            // Only this type code produces an instance; any other code gets null.
            if (type == 6826) {
                return new ManagedShopAccountDo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<ManagedShopAccountDo> CREATOR = new Parcelable.Creator<ManagedShopAccountDo>() {
        @Override
        public ManagedShopAccountDo[] newArray(int size) {
            return new ManagedShopAccountDo[size];
        }

        @Override
        public ManagedShopAccountDo createFromParcel(Parcel source) {
            return new ManagedShopAccountDo(source);
        }
    };

    public String           region;
    public String           interCode;
    public int              accountId;
    public String           moduleNames;
    public String           mobileNo;
    public boolean          isEdit;
    public String           shopName;
    public int              shopId;
    public String           accountName;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Members are matched by hash in any order. Missing members leave their defaults, and a
        // hash of zero or less ends the object.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 5926:
                this.moduleNames = arg.readString();
                break;
            case 11651:
                this.shopName = arg.readString();
                break;
            case 19870:
                this.interCode = arg.readString();
                break;
            case 31070:
                this.shopId = arg.readInt();
                break;
            case 33465:
                this.region = arg.readString();
                break;
            case 34272:
                this.mobileNo = arg.readString();
                break;
            case 46451:
                // Decoded here as a real boolean, but written to the parcel as an int below.
                this.isEdit = arg.readBoolean();
                break;
            case 54591:
                this.accountName = arg.readString();
                break;
            case 54915:
                this.accountId = arg.readInt();
                break;
            default:
                // Skips the whole value of an unmapped member so the next readMemberHash16 starts
                // on a member boundary.
                arg.skipAnyObject();
                break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.region);
        out.writeString(this.interCode);
        out.writeInt(this.accountId);
        out.writeString(this.moduleNames);
        out.writeString(this.mobileNo);
        // Stored as 1 or 0, and the constructor treats only 1 as true.
        out.writeInt(this.isEdit ? 1 : 0);
        out.writeString(this.shopName);
        out.writeInt(this.shopId);
        out.writeString(this.accountName);
    }

    public int describeContents() {
        return 0;
    }

    public ManagedShopAccountDo() {
    }

    /**
     * Reads back the nine values in writeToParcel's order. A new field must be added at the same
     * position on both sides.
     */
    private ManagedShopAccountDo(Parcel in) {
        this.region = in.readString();
        this.interCode = in.readString();
        this.accountId = in.readInt();
        this.moduleNames = in.readString();
        this.mobileNo = in.readString();
        this.isEdit = in.readInt() == 1;
        this.shopName = in.readString();
        this.shopId = in.readInt();
        this.accountName = in.readString();
    }
}
