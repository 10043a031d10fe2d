/*
 * Represents a result made of an integer code, an errorMsg string and an IMSettingResultData
 * payload. It can be read from the archive stream or a Parcel and written to a Parcel, a DPObject
 * or JSON. decode and the private Parcel constructor fill the same three fields by key, and
 * writeToParcel and toDPObject emit them. The nested payload is handed to IMSettingResultData for
 * every conversion.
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

public class IMSettingResult implements Parcelable, Decoding {
    public static final DecodingFactory<IMSettingResult> DECODER = new DecodingFactory<IMSettingResult>() {
        @Override
        public IMSettingResult[] createArray(int size) {
            return new IMSettingResult[size];
        }

        @Override
        public IMSettingResult createInstance(int type) {
            // Only type 34094 produces an instance. Any other type gives null, which the caller
            // has to handle.
            if (type == 34094) {
                return new IMSettingResult();
            }
            return null;
        }
    };
    public static final Creator<IMSettingResult> CREATOR = new Creator<IMSettingResult>() {
        @Override
        public IMSettingResult createFromParcel(Parcel parcel) {
            return new IMSettingResult(parcel);
        }

        @Override
        public IMSettingResult[] newArray(int size) {
            return new IMSettingResult[size];
        }
    };
    @SerializedName("errorMsg")
    public String errorMsg;
    @SerializedName("data")
    public IMSettingResultData data;
    @SerializedName("code")
    public int code;

    public IMSettingResult() {
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The loop ends on a key of zero or below. A response without errorMsg or data leaves them
        // null and code at 0, so a missing code cannot be told apart from a zero one.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 37743:
                    this.errorMsg = decoder.readString();
                    break;
                case 44483:
                    this.code = decoder.readInt();
                    break;
                case 61316:
                    this.data = decoder.readObject(IMSettingResultData.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tags match the keys used in decode: 37743 comes before the string, 61316 before the
        // nested parcelable and 44483 before the code. The closing -1 is what lets the
        // constructor's loop end.
        dest.writeInt(37743);
        dest.writeString(this.errorMsg);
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

    private IMSettingResult(Parcel parcel) {
        // writeString and readString both carry null, so a null errorMsg comes back as null. The
        // nested data is rebuilt by readParcelable with a SingleClassLoader for
        // IMSettingResultData.
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 37743:
                    this.errorMsg = parcel.readString();
                    break;
                case 44483:
                    this.code = parcel.readInt();
                    break;
                case 61316:
                    this.data = (IMSettingResultData) parcel.readParcelable(new SingleClassLoader(IMSettingResultData.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null and empty arrays both return null. Otherwise the result has the input's length, with
     * null elements kept in place.
     */
    public static DPObject[] toDPObjectArray(IMSettingResult[] array) {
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
        DPObject.Editor builder = new DPObject("IMSettingResult").edit();
        builder.putString("errorMsg", this.errorMsg);
        DPObject dPObject;
        // Converts data only when it is present; otherwise a null object is put under "data".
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
