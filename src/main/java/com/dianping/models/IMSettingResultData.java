/*
 * Holds batchNo, ruleId and msg as the payload of IMSettingResult, with the same archive, Parcel,
 * DPObject and JSON conversions as that class. decode and the Parcel constructor share one key
 * set. A new field therefore needs a case in both, a tag in writeToParcel and a put in toDPObject.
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

public class IMSettingResultData implements Parcelable, Decoding {
    public static final DecodingFactory<IMSettingResultData> DECODER = new DecodingFactory<IMSettingResultData>() {
        @Override
        public IMSettingResultData[] createArray(int size) {
            return new IMSettingResultData[size];
        }

        @Override
        public IMSettingResultData createInstance(int type) {
            // Any type other than 26334 returns null.
            if (type == 26334) {
                return new IMSettingResultData();
            }
            return null;
        }
    };
    public static final Creator<IMSettingResultData> CREATOR = new Creator<IMSettingResultData>() {
        @Override
        public IMSettingResultData createFromParcel(Parcel parcel) {
            return new IMSettingResultData(parcel);
        }

        @Override
        public IMSettingResultData[] newArray(int size) {
            return new IMSettingResultData[size];
        }
    };
    @SerializedName("batchNo")
    public String batchNo;
    @SerializedName("ruleId")
    public int ruleId;
    @SerializedName("msg")
    public String msg;

    public IMSettingResultData() {
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Two string keys and one int key are recognised, and any other key is skipped with
        // skipAnyObject. ruleId stays 0 when its key is absent.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 5794:
                    this.batchNo = decoder.readString();
                    break;
                case 6172:
                    this.ruleId = decoder.readInt();
                    break;
                case 42880:
                    this.msg = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes batchNo, ruleId and msg in that order, each behind its tag, then the -1
        // terminator that ends the constructor's loop.
        dest.writeInt(5794);
        dest.writeString(this.batchNo);
        dest.writeInt(6172);
        dest.writeInt(this.ruleId);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private IMSettingResultData(Parcel parcel) {
        // Accepts the tags in any order. If a tag repeats, the last value wins.
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 5794:
                    this.batchNo = parcel.readString();
                    break;
                case 6172:
                    this.ruleId = parcel.readInt();
                    break;
                case 42880:
                    this.msg = parcel.readString();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null or empty input returns null instead of an empty array. Null elements map to null at the
     * same position.
     */
    public static DPObject[] toDPObjectArray(IMSettingResultData[] array) {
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
        // All three fields are put even when the strings are null, and ruleId always goes in as an
        // int.
        return new DPObject("IMSettingResultData").edit().putString("batchNo", this.batchNo).putInt("ruleId", this.ruleId).putString("msg", this.msg).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
