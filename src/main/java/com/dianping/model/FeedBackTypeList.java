/*
 * Wraps an array of FeedBackType categories. decode reads it from an Unarchiver stream through
 * FeedBackType.DECODER, and it is carried through an Android Parcel as a single typed array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FeedBackTypeList implements Parcelable, Decoding {

    public static final DecodingFactory<FeedBackTypeList> DECODER = new DecodingFactory<FeedBackTypeList>() {
        public FeedBackTypeList[] createArray(int size) {
            return (new FeedBackTypeList[size]);
        }

        // Returns an instance only for token 1474 and null otherwise.
        public FeedBackTypeList createInstance(int token) {
            if (token == 1474) {
                return new FeedBackTypeList();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<FeedBackTypeList> CREATOR = new Parcelable.Creator<FeedBackTypeList>() {
        public FeedBackTypeList[] newArray(int size) {
            return (new FeedBackTypeList[size]);
        }

        public FeedBackTypeList createFromParcel(Parcel source) {
            return new FeedBackTypeList(source);
        }
    };
    /**
     * 反馈分类列表
     */
    public FeedBackType[] list;

    /**
     * Only the list hash is read; any other member is skipped with skipAnyObject. If the stream
     * has no list member, list stays null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 9370: {
                    this.list = decoder.readArray(FeedBackType.DECODER);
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
     * The private constructor reads this back with FeedBackType.CREATOR. A null list is written
     * with length -1 and is rebuilt as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(list, flags);
    }

    public FeedBackTypeList() {

    }

    private FeedBackTypeList(Parcel in) {
        list = in.createTypedArray(FeedBackType.CREATOR);
    }
}
