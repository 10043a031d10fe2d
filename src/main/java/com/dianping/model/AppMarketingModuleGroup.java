/*
 * Carries a group of AppMarketingModuleItem entries plus an id, a name and several string fields,
 * and can be built two ways: decode fills it from an archive Unarchiver stream, and CREATOR
 * rebuilds it from an Android Parcel written by writeToParcel. decode reads 16-bit member keys
 * until one is zero or negative, assigning known keys and skipping unknown ones, and hands the
 * nested items array to AppMarketingModuleItem.DECODER. The Parcel writer and the private Parcel
 * constructor must handle the fields in the same order, since a Parcel carries no field names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AppMarketingModuleGroup implements Parcelable, Decoding {

    /**
     * Factory used by the archive reader: createInstance yields an empty group only for type code
     * 53187 and null for any other code, and createArray supplies typed arrays when groups appear
     * inside an array.
     */
    public static final DecodingFactory<AppMarketingModuleGroup> DECODER = new DecodingFactory<AppMarketingModuleGroup>() {
        public AppMarketingModuleGroup[] createArray(int size) {
            return (new AppMarketingModuleGroup[size]);
        }

        public AppMarketingModuleGroup createInstance(int type) {
            switch (type) {
                case 53187:
                    return new AppMarketingModuleGroup();
                default:
                    return null;
            }
        }
    };

    /**
     * Parcelable factory; createFromParcel defers to the private constructor, which reads values
     * back in exactly the order writeToParcel wrote them.
     */
    public static final Creator<AppMarketingModuleGroup> CREATOR = new Creator<AppMarketingModuleGroup>() {
        @Override
        public AppMarketingModuleGroup createFromParcel(Parcel source) {
            return new AppMarketingModuleGroup(source);
        }

        @Override
        public AppMarketingModuleGroup[] newArray(int size) {
            return new AppMarketingModuleGroup[size];
        }
    };

    public AppMarketingModuleItem[] items;

    public String groupName;

    public int groupId;

    public String bgImageUrl;

    public String textColor;

    public String iconUrl;

    public String bgPreloadImageUrl;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Each pass reads one member key followed by its value; a key of zero or below ends the
        // object, so fields absent from the stream keep their defaults (null for the strings and
        // items, 0 for groupId).
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 62362:
                    // Reads a nested array whose elements are created and decoded by
                    // AppMarketingModuleItem.DECODER.
                    items = decoder.readArray(AppMarketingModuleItem.DECODER);
                    break;
                case 45696:
                    groupName = decoder.readString();
                    break;
                case 34671:
                    groupId = decoder.readInt();
                    break;
                case 60044:
                    bgImageUrl = decoder.readString();
                    break;
                case 30235:
                    textColor = decoder.readString();
                    break;
                case 61168:
                    iconUrl = decoder.readString();
                    break;
                case 15826:
                    bgPreloadImageUrl = decoder.readString();
                    break;
                // An unknown key still has a value in the stream; skipAnyObject consumes it so the
                // next readMemberHash16 lands on the following key instead of on leftover data.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public AppMarketingModuleGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Android's writeTypedArray writes a -1 length for a null array and createTypedArray turns
        // that back into null, so a missing items array survives the round trip.
        dest.writeTypedArray(items, flags);
        dest.writeString(groupName);
        dest.writeInt(groupId);
        dest.writeString(bgImageUrl);
        dest.writeString(textColor);
        dest.writeString(iconUrl);
        dest.writeString(bgPreloadImageUrl);
    }

    private AppMarketingModuleGroup(Parcel source) {
        items = source.createTypedArray(AppMarketingModuleItem.CREATOR);
        groupName = source.readString();
        groupId = source.readInt();
        bgImageUrl = source.readString();
        textColor = source.readString();
        iconUrl = source.readString();
        bgPreloadImageUrl = source.readString();
    }
}
