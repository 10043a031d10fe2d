/*
 * Wraps an array of FunctionInfoDo so it can be decoded from an archive and sent through a Parcel
 * as one object. decode keeps only the member with hash 23275, filling the array through
 * FunctionInfoDo.DECODER, and skips all others. The Parcel path writes and reads the array with
 * FunctionInfoDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FunctionInfoDoList implements Parcelable, Decoding {

    public static final DecodingFactory<FunctionInfoDoList> DECODER = new DecodingFactory<FunctionInfoDoList>() {
        public FunctionInfoDoList[] createArray(int i) {
            return new FunctionInfoDoList[i];
        }

        public FunctionInfoDoList createInstance(int i) {
            // Returns an instance only for type id 23275 and null for any other id.
            if (i == 23275) {
                return new FunctionInfoDoList();
            }
            return null;
        }
    };
    public static final Creator<FunctionInfoDoList> CREATOR = new Creator<FunctionInfoDoList>() {
        public FunctionInfoDoList createFromParcel(Parcel parcel) {
            return new FunctionInfoDoList(parcel);
        }

        public FunctionInfoDoList[] newArray(int i) {
            return new FunctionInfoDoList[i];
        }
    };
    public FunctionInfoDo[] functionInfoDoList;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            // Members other than the list are skipped rather than read, so the stream position
            // stays aligned with the next member hash.
            if (readMemberHash16 != 23275) {
                unarchiver.skipAnyObject();
            } else {
                this.functionInfoDoList = unarchiver.readArray(FunctionInfoDo.DECODER);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A null array is written as length -1 and read back as null.
        parcel.writeTypedArray(this.functionInfoDoList, i);
    }

    public int describeContents() {
        return 0;
    }

    public FunctionInfoDoList() {
    }

    private FunctionInfoDoList(Parcel parcel) {
        this.functionInfoDoList = parcel.createTypedArray(FunctionInfoDo.CREATOR);
    }
}
