/*
 * Describes one entry of a marketing group (integer status and id, several strings and an isEmpty
 * flag), filled from the archive stream by decode or from a Parcel through CREATOR. decode has no
 * case for isEmpty, so after decoding that flag stays false unless set elsewhere, while the Parcel
 * path writes and reads it as an int. Reads in the private Parcel constructor must follow the
 * write order in writeToParcel, because values are matched by position only.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AppMarketingModuleItem implements Parcelable, Decoding {

    public static final DecodingFactory<AppMarketingModuleItem> DECODER = new DecodingFactory<AppMarketingModuleItem>() {
        public AppMarketingModuleItem[] createArray(int size) {
            return (new AppMarketingModuleItem[size]);
        }

        // createInstance returns a fresh item only for type code 12098; any other code yields
        // null.
        public AppMarketingModuleItem createInstance(int type) {
            switch (type) {
                case 12098:
                    return new AppMarketingModuleItem();
                default:
                    return null;
            }
        }
    };

    public static final Creator<AppMarketingModuleItem> CREATOR = new Creator<AppMarketingModuleItem>() {
        @Override
        public AppMarketingModuleItem createFromParcel(Parcel source) {
            return new AppMarketingModuleItem(source);
        }

        @Override
        public AppMarketingModuleItem[] newArray(int size) {
            return new AppMarketingModuleItem[size];
        }
    };

    public int status;

    public String btnUrl;

    public String desc;

    public String name;

    public int itemId;

    public String iconUrl;

    public String labelUrl;

    public String tabID;

    public boolean isEmpty;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Same key-then-value loop as the group decoder: it stops at the first key of zero or
        // less, leaving fields not present in the stream at null or 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 10272:
                    status = decoder.readInt();
                    break;
                case 47782:
                    btnUrl = decoder.readString();
                    break;
                case 29329:
                    desc = decoder.readString();
                    break;
                case 61071:
                    name = decoder.readString();
                    break;
                case 29837:
                    itemId = decoder.readInt();
                    break;
                // Key 61168 for iconUrl is the same key AppMarketingModuleGroup uses for its own
                // iconUrl field.
                case 61168:
                    iconUrl = decoder.readString();
                    break;
                case 53993:
                    labelUrl = decoder.readString();
                    break;
                case 17309:
                    tabID = decoder.readString();
                    break;
                // Consumes the value of an unrecognised key so the stream stays aligned on the
                // next key.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public AppMarketingModuleItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(btnUrl);
        dest.writeString(desc);
        dest.writeString(name);
        dest.writeInt(itemId);
        dest.writeString(iconUrl);
        dest.writeString(labelUrl);
        dest.writeString(tabID);
        // The flag goes out as 1 for true and 0 for false; the constructor treats only 1 as true,
        // so any other int reads back as false.
        dest.writeInt(isEmpty ? 1 : 0);
    }

    private AppMarketingModuleItem(Parcel source) {
        status = source.readInt();
        btnUrl = source.readString();
        desc = source.readString();
        name = source.readString();
        itemId = source.readInt();
        iconUrl = source.readString();
        labelUrl = source.readString();
        tabID = source.readString();
        isEmpty = source.readInt() == 1;
    }
}
