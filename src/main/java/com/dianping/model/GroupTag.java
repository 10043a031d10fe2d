/*
 * Pairs a list of SelectElement properties with one separate SelectElement for peopleProperty.
 * decode reads the single element with readObject and the list with readArray, both via
 * SelectElement.DECODER, and skips other members. In the Parcel form the list is written as a
 * typed array and the single element with writeParcelable, and the private constructor reads them
 * back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class GroupTag implements Parcelable, Decoding {

    public static final DecodingFactory<GroupTag> DECODER = new DecodingFactory<GroupTag>() {
        public GroupTag[] createArray(int i) {
            return new GroupTag[i];
        }

        public GroupTag createInstance(int i) {
            // Only type id 37555 gives an instance; other ids give null.
            if (i == 37555) {
                return new GroupTag();
            }
            return null;
        }
    };
    public static final Creator<GroupTag> CREATOR = new Creator<GroupTag>() {
        public GroupTag createFromParcel(Parcel parcel) {
            return new GroupTag(parcel);
        }

        public GroupTag[] newArray(int i) {
            return new GroupTag[i];
        }
    };
    public SelectElement[] propertyList;
    public SelectElement peopleProperty;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            if (readMemberHash16 == 15901) {
                this.peopleProperty = unarchiver.readObject(SelectElement.DECODER);
            } else if (readMemberHash16 != 45683) {
                unarchiver.skipAnyObject();
            } else {
                this.propertyList = unarchiver.readArray(SelectElement.DECODER);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(this.propertyList, i);
        // writeParcelable records the class name before the object, so reading needs a class
        // loader that can resolve SelectElement; the constructor passes one built from
        // SelectElement.class.
        parcel.writeParcelable(this.peopleProperty, i);
    }

    public int describeContents() {
        return 0;
    }

    public GroupTag() {
    }

    private GroupTag(Parcel parcel) {
        this.propertyList = parcel.createTypedArray(SelectElement.CREATOR);
        this.peopleProperty = (SelectElement) parcel.readParcelable(new SingleClassLoader(SelectElement.class));
    }
}
