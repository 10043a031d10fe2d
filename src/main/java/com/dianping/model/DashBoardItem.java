/*
 * Holds three strings, title, value and actionUrl, read from a keyed Unarchiver stream and carried
 * through Android Parcels. DECODER produces an instance only for its one type code, and decode
 * assigns each string by its key. The Parcel methods write and read them in the order actionUrl,
 * value, title.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DashBoardItem implements Parcelable, Decoding {

    public static final DecodingFactory<DashBoardItem> DECODER = new DecodingFactory<DashBoardItem>() {

        @Override
        public DashBoardItem[] createArray(int size) {
            return new DashBoardItem[size];
        }

        @Override
        public DashBoardItem createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 49880) {
                return new DashBoardItem();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<DashBoardItem> CREATOR = new Parcelable.Creator<DashBoardItem>() {

        @Override
        public DashBoardItem createFromParcel(Parcel source) {
            return new DashBoardItem(source);
        }

        @Override
        public DashBoardItem[] newArray(int size) {
            return new DashBoardItem[size];
        }
    };
    public String actionUrl;
    public String value;
    public String title;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Decoding stops at a key of zero or less. Strings whose keys are absent stay null, a
            // repeated key keeps the last string, and other keys go to skipAnyObject.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 14057:
                    title = unarchiver.readString();
                    break;
                case 14458:
                    actionUrl = unarchiver.readString();
                    break;
                case 42424:
                    value = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All three slots are strings, so reordering these writes without the constructor would
        // raise no error but would put, for example, the title into actionUrl. writeString and
        // readString keep null values as null.
        out.writeString(actionUrl);
        out.writeString(value);
        out.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DashBoardItem() {
    }

    private DashBoardItem(Parcel in) {
        actionUrl = in.readString();
        value = in.readString();
        title = in.readString();
    }
}
