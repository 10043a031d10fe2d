/*
 * Holds an integer code and a nested IMServiceTimeCore, and converts them between four forms: the
 * archive stream read by decode, an Android Parcel, a DPObject and JSON. DECODER supplies the
 * empty instance that decode then fills, and CREATOR rebuilds one from a parcel that writeToParcel
 * produced. Every conversion hands the data field to the matching method of IMServiceTimeCore, so
 * a change to one class's format has to be made in both.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class IMServiceTime implements Parcelable, Decoding {
    /**
     * createInstance answers only type 12058 and returns null for any other type.
     */
    public static final DecodingFactory<IMServiceTime> DECODER = new DecodingFactory<IMServiceTime>() {
        @Override
        public IMServiceTime[] createArray(int size) {
            return new IMServiceTime[size];
        }

        @Override
        public IMServiceTime createInstance(int type) {
            if (type == 12058) {
                return new IMServiceTime();
            }
            return null;
        }
    };
    public static final Creator<IMServiceTime> CREATOR = new Creator<IMServiceTime>() {
        @Override
        public IMServiceTime createFromParcel(Parcel parcel) {
            return new IMServiceTime(parcel);
        }

        @Override
        public IMServiceTime[] newArray(int size) {
            return new IMServiceTime[size];
        }
    };
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public IMServiceTimeCore data;

    public IMServiceTime() {
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member keys until readMemberHash16 returns zero or less. Fields may arrive in any
        // order, and absent ones keep their defaults (code 0, data null). Unknown keys are passed
        // over with skipAnyObject, so extra members do not stop decoding.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 44483:
                    this.code = decoder.readInt();
                    break;
                case 61316:
                    this.data = decoder.readObject(IMServiceTimeCore.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a tag followed by its value, and -1 ends the record. The
        // constructor dispatches on tags, so the write order can change, but every tag written
        // needs a case there.
        dest.writeInt(61316);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private IMServiceTime(Parcel parcel) {
        // Stops only at the -1 sentinel. The default branch reads no value, so only tags listed
        // here may appear in the parcel.
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 44483:
                    this.code = parcel.readInt();
                    break;
                case 61316:
                    this.data = (IMServiceTimeCore) parcel.readParcelable(new SingleClassLoader(IMServiceTimeCore.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or empty input. Null elements stay null at the
     * same index, so {a, null} gives {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(IMServiceTime[] array) {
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
        DPObject.Editor builder = new DPObject("IMServiceTime").edit();
        DPObject dPObject;
        if (this.data == null) {
            dPObject = null;
        } else {
            dPObject = this.data.toDPObject();
        }
        builder.putObject("data", dPObject);
        return builder.putInt("code", this.code).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
