/*
 * Holds the outcome of an order call as a comment string, a logSuccess flag and the isPresent flag
 * inherited from BasicModel. It moves that data between three forms: the archive stream read by
 * decode, an Android Parcel written by writeToParcel and read by CREATOR, and a DPObject built by
 * toDPObject. Both readers start from the no-argument constructor and overwrite only the members
 * whose tags they meet, so the integer tags must stay the same in the writer and in both readers.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PayYzsOrderResultDo extends BasicModel {
    public static final DecodingFactory<PayYzsOrderResultDo> DECODER = new DecodingFactory<PayYzsOrderResultDo>() {
        public PayYzsOrderResultDo[] createArray(int len) {
            return new PayYzsOrderResultDo[len];
        }

        // A type equal to this class's code gives a normal instance with isPresent true; any other
        // type still returns an instance, but marked with isPresent false.
        public PayYzsOrderResultDo createInstance(int type) {
            if (type == 46765) {
                return new PayYzsOrderResultDo();
            }
            return new PayYzsOrderResultDo(false);
        }
    };
    public static final Parcelable.Creator<PayYzsOrderResultDo> CREATOR = new Parcelable.Creator<PayYzsOrderResultDo>() {
        public PayYzsOrderResultDo[] newArray(int size) {
            return new PayYzsOrderResultDo[size];
        }

        public PayYzsOrderResultDo createFromParcel(Parcel source) {
            PayYzsOrderResultDo object = new PayYzsOrderResultDo();
            // Reads tag-value pairs until the -1 terminator; for example
            // 2633,1,7649,"ok",4927,0,-1 yields isPresent true, comment "ok" and logSuccess false,
            // since booleans travel as ints and only 1 reads as true.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 4927:
                        object.logSuccess = source.readInt() == 1;
                        break;
                    case 7649:
                        object.comment = source.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("comment")
    public String comment;
    @SerializedName("logSuccess")
    public boolean logSuccess;

    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            // Stops at the first tag that is zero or negative; unknown tags have their value
            // skipped so the following members stay aligned.
            int i = archiver.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = archiver.readBoolean();
                        break;
                    case 4927:
                        this.logSuccess = archiver.readBoolean();
                        break;
                    case 7649:
                        this.comment = archiver.readString();
                        break;
                    default:
                        archiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order need not match the reader's switch, because every value is preceded by
        // its tag; the closing -1 ends the reader's loop.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(7649);
        out.writeString(this.comment);
        out.writeInt(4927);
        out.writeInt(this.logSuccess ? 1 : 0);
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(PayYzsOrderResultDo[] array) {
        // A null or empty input gives null, not an empty array; null elements stay null at their
        // index.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    public DPObject toDPObject() {
        // These keys are capitalised, unlike the field names, so code reading the DPObject must
        // use these exact spellings.
        return new DPObject("PayYzsOrderResultDo").edit().putBoolean("IsPresent", this.isPresent).putString("Comment", this.comment).putBoolean("LogSuccess", this.logSuccess).generate();
    }

    public PayYzsOrderResultDo() {
        this.isPresent = true;
        this.comment = "";
        this.logSuccess = false;
    }

    public PayYzsOrderResultDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.comment = "";
        this.logSuccess = false;
    }

    public PayYzsOrderResultDo(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
        this.comment = "";
        this.logSuccess = false;
    }
}
