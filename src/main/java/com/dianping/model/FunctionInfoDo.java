/*
 * Describes one function entry by id, name and an availability flag, decoded from an archive
 * stream and passed between processes as a Parcel. decode matches 16-bit member hashes to fields
 * and skips any other member. writeToParcel and the private constructor store functionId,
 * hasFunction and functionName in that fixed order. FunctionInfoDoList uses DECODER and CREATOR to
 * build arrays of it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FunctionInfoDo implements Parcelable, Decoding {

    public static final DecodingFactory<FunctionInfoDo> DECODER = new DecodingFactory<FunctionInfoDo>() {
        public FunctionInfoDo[] createArray(int i) {
            return new FunctionInfoDo[i];
        }

        public FunctionInfoDo createInstance(int i) {
            // An instance is made only for type id 37620, otherwise null.
            if (i == 37620) {
                return new FunctionInfoDo();
            }
            return null;
        }
    };
    public static final Creator<FunctionInfoDo> CREATOR = new Creator<FunctionInfoDo>() {
        public FunctionInfoDo createFromParcel(Parcel parcel) {
            return new FunctionInfoDo(parcel);
        }

        public FunctionInfoDo[] newArray(int i) {
            return new FunctionInfoDo[i];
        }
    };
    public int functionId;
    public boolean hasFunction;
    public String functionName;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            // The loop stops at the first hash of zero or less; a member repeated in the stream
            // overwrites the earlier value.
            if (readMemberHash16 <= 0) {
                return;
            }
            switch (readMemberHash16) {
                case 45088:
                    this.functionId = unarchiver.readInt();
                    break;
                case 47487:
                    this.hasFunction = unarchiver.readBoolean();
                    break;
                case 63377:
                    this.functionName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.functionId);
        // hasFunction is stored as 1 or 0 and read back true only when the int is 1.
        parcel.writeInt(this.hasFunction ? 1 : 0);
        parcel.writeString(this.functionName);
    }

    public int describeContents() {
        return 0;
    }

    public FunctionInfoDo() {
    }

    private FunctionInfoDo(Parcel parcel) {
        this.functionId = parcel.readInt();
        this.hasFunction = parcel.readInt() == 1;
        this.functionName = parcel.readString();
    }
}
