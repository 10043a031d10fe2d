/*
 * Holds one activity entry of six strings and moves it two ways. decode fills the fields from an
 * Unarchiver stream of keyed members. writeToParcel and the private Parcel constructor copy the
 * fields across an Android Parcel. DECODER lets arrays of these be read inside a parent object,
 * and CREATOR rebuilds instances from a Parcel. The two Parcel routines must keep the same field
 * order, while the order of the cases in decode does not matter.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ActivityItem implements Parcelable, Decoding {
    public static final DecodingFactory<ActivityItem> DECODER = new DecodingFactory<ActivityItem>() {
        public ActivityItem[] createArray(int length) {
            return new ActivityItem[length];
        }

        // Builds an instance only for key 31806 and returns null for any other key, so a stream
        // tagged for another type yields no ActivityItem here.
        public ActivityItem createInstance(int hash16) {
            if (hash16 == 31806) {
                return new ActivityItem();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
        public ActivityItem createFromParcel(Parcel parcel) {
            return new ActivityItem(parcel);
        }

        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };
    public String activityCount;
    public String activityDesc;
    public String activityIcon;
    public String activityId;
    public String activityUrl;
    public String title;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Each pass reads one member key, and zero or a negative value ends the object. A key
            // seen twice keeps the last value read, and fields whose key never appears keep null.
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 41031:
                    this.activityId = unarchiver.readString();
                    break;
                case 45715:
                    this.activityIcon = unarchiver.readString();
                    break;
                case 57200:
                    this.activityCount = unarchiver.readString();
                    break;
                case 57212:
                    this.activityUrl = unarchiver.readString();
                    break;
                case 61625:
                    this.activityDesc = unarchiver.readString();
                    break;
                default:
                    // Unknown keys are skipped whole, so the next readMemberHash16 lands on the
                    // next member instead of inside this value.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the private constructor read for read. A null string comes
        // back as null after the round trip.
        out.writeString(this.activityId);
        out.writeString(this.activityUrl);
        out.writeString(this.activityIcon);
        out.writeString(this.activityCount);
        out.writeString(this.activityDesc);
        out.writeString(this.title);
    }

    public int describeContents() {
        return 0;
    }

    public ActivityItem() {
    }

    private ActivityItem(Parcel in) {
        this.activityId = in.readString();
        this.activityUrl = in.readString();
        this.activityIcon = in.readString();
        this.activityCount = in.readString();
        this.activityDesc = in.readString();
        this.title = in.readString();
    }
}
