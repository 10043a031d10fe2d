/*
 * Groups a title name, a title link and a list of ActivityItem entries, decoded from an Unarchiver
 * stream or copied through an Android Parcel. Nested items are decoded through
 * ActivityItem.DECODER and parceled through ActivityItem.CREATOR, so both formats carry the whole
 * tree in one pass. writeToParcel and the private constructor must stay in the same order: array,
 * url, name.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ActivityModel implements Parcelable, Decoding {
    public static final DecodingFactory<ActivityModel> DECODER = new DecodingFactory<ActivityModel>() {
        public ActivityModel[] createArray(int length) {
            return new ActivityModel[length];
        }

        public ActivityModel createInstance(int hash16) {
            if (hash16 == 10726) {
                return new ActivityModel();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {
        public ActivityModel createFromParcel(Parcel parcel) {
            return new ActivityModel(parcel);
        }

        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };
    public ActivityItem[] activityItems;
    public String activityTitleName;
    public String activityTitleUrl;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            // A key of zero or less ends the object, and members that never arrive leave their
            // fields null.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 8594:
                    this.activityTitleUrl = unarchiver.readString();
                    break;
                case 13687:
                    // readArray hands each element to ActivityItem.DECODER, so each element is
                    // decoded by the same key loop as ActivityItem.decode.
                    this.activityItems = unarchiver.readArray(ActivityItem.DECODER);
                    break;
                case 33341:
                    this.activityTitleName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // A null array is written as a marker that createTypedArray turns back into null. flags
        // pass on to each item's writeToParcel.
        out.writeTypedArray(this.activityItems, flags);
        out.writeString(this.activityTitleUrl);
        out.writeString(this.activityTitleName);
    }

    public int describeContents() {
        return 0;
    }

    public ActivityModel() {
    }

    private ActivityModel(Parcel in) {
        this.activityItems = in.createTypedArray(ActivityItem.CREATOR);
        this.activityTitleUrl = in.readString();
        this.activityTitleName = in.readString();
    }
}
