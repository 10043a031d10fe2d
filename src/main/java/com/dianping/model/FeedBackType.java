/*
 * Holds one feedback category, with its name and numeric id. decode fills it from an Unarchiver
 * stream, and it travels through an Android Parcel as name followed by id.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FeedBackType implements Parcelable, Decoding {

    public static final DecodingFactory<FeedBackType> DECODER = new DecodingFactory<FeedBackType>() {
        public FeedBackType[] createArray(int size) {
            return (new FeedBackType[size]);
        }

        // Returns an instance only for token 64087 and null for any other token.
        public FeedBackType createInstance(int token) {
            if (token == 64087) {
                return new FeedBackType();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<FeedBackType> CREATOR = new Parcelable.Creator<FeedBackType>() {
        public FeedBackType[] newArray(int size) {
            return (new FeedBackType[size]);
        }

        public FeedBackType createFromParcel(Parcel source) {
            return new FeedBackType(source);
        }
    };
    /**
     * 反馈分类名称
     */
    public String feedBackTypeName;
    /**
     * 反馈分类id
     */
    public int feedBackTypeId;

    /**
     * Reads hashed members until readMemberHash16 returns zero or less. Unknown members are
     * skipped so that later keys still line up, and missing members leave the id at 0 and the name
     * null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 44089: {
                    this.feedBackTypeId = decoder.readInt();
                    break;
                }
                case 65493: {
                    this.feedBackTypeName = decoder.readString();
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
     * The name is written before the id, the same order in which the private constructor reads
     * them; changing one side alone would misread both fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(feedBackTypeName);
        out.writeInt(feedBackTypeId);
    }

    public FeedBackType() {

    }

    private FeedBackType(Parcel in) {
        feedBackTypeName = in.readString();
        feedBackTypeId = in.readInt();
    }
}
