/*
 * Holds an action link and its label text. It is decoded by member key from an Unarchiver and
 * copied through a Parcel as two strings, actionUrl first and then actionText. MyModuleItemNew
 * reads arrays of it through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MyModuleSubItem implements Parcelable, Decoding {
    public static final DecodingFactory<MyModuleSubItem> DECODER = new DecodingFactory<MyModuleSubItem>() {
        public MyModuleSubItem[] createArray(int size) {
            return new MyModuleSubItem[size];
        }

        public MyModuleSubItem createInstance(int type) {
            // Returns an instance only for type code 14664, otherwise null.
            return type == 14664 ? new MyModuleSubItem() : null;
        }
    };
    public static final Creator<MyModuleSubItem> CREATOR = new ParcelCreator();
    public String actionText;
    public String actionUrl;

    static class ParcelCreator implements Creator<MyModuleSubItem> {
        ParcelCreator() {
        }

        public MyModuleSubItem createFromParcel(Parcel source) {
            return new MyModuleSubItem(source);
        }

        public MyModuleSubItem[] newArray(int size) {
            return new MyModuleSubItem[size];
        }
    }

    /**
     * Two keys are recognized here. The value of any other key is consumed by skipAnyObject, so
     * decoding continues with the next key, and a key of zero or less ends the object.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 14458:
                    this.actionUrl = unarchiver.readString();
                    break;
                case 60816:
                    this.actionText = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionUrl);
        dest.writeString(this.actionText);
    }

    public MyModuleSubItem() {
    }

    /**
     * Reads the values back in write order; swapping these two lines would exchange the URL and
     * the label.
     */
    private MyModuleSubItem(Parcel in) {
        this.actionUrl = in.readString();
        this.actionText = in.readString();
    }
}
