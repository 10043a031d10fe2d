/*
 * Holds seven fields, namely begin and end time strings, begin and end date strings, an int array
 * named date, a ruleId and a batchNo, and serves as the element type of IMServiceTimeCore's three
 * arrays. It converts between the archive stream, a Parcel, a DPObject and JSON using seven keys.
 * decode and the Parcel constructor switch on the same key numbers, so when a field changes, both
 * switches, writeToParcel and toDPObject have to change with it.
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

public class IMTimeData implements Parcelable, Decoding {
    public static final DecodingFactory<IMTimeData> DECODER = new DecodingFactory<IMTimeData>() {
        @Override
        public IMTimeData[] createArray(int size) {
            return new IMTimeData[size];
        }

        @Override
        public IMTimeData createInstance(int type) {
            // Returns an instance only for type 22748 and null for any other.
            if (type == 22748) {
                return new IMTimeData();
            }
            return null;
        }
    };
    public static final Creator<IMTimeData> CREATOR = new Creator<IMTimeData>() {
        @Override
        public IMTimeData createFromParcel(Parcel parcel) {
            return new IMTimeData(parcel);
        }

        @Override
        public IMTimeData[] newArray(int size) {
            return new IMTimeData[size];
        }
    };
    @SerializedName("beginTime")
    public String beginTime;
    @SerializedName("batchNo")
    public String batchNo;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("endDate")
    public String endDate;
    @SerializedName("beginDate")
    public String beginDate;
    @SerializedName("date")
    public int[] date;
    @SerializedName("ruleId")
    public int ruleId;

    public IMTimeData() {
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Processes keys until readMemberHash16 returns a non-positive value. Strings and ruleId
        // are read singly, date as a whole int array through readIntArray, and unknown keys are
        // skipped.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 795:
                    this.beginTime = decoder.readString();
                    break;
                case 5794:
                    this.batchNo = decoder.readString();
                    break;
                case 6172:
                    this.ruleId = decoder.readInt();
                    break;
                case 40945:
                    this.beginDate = decoder.readString();
                    break;
                case 42757:
                    this.endDate = decoder.readString();
                    break;
                case 51835:
                    this.endTime = decoder.readString();
                    break;
                case 61312:
                    this.date = decoder.readIntArray();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes batchNo, endTime, endDate, beginDate, beginTime, date and ruleId, each behind its
        // tag, then -1. writeIntArray records a null date as length -1, so createIntArray restores
        // it as null.
        dest.writeInt(5794);
        dest.writeString(this.batchNo);
        dest.writeInt(51835);
        dest.writeString(this.endTime);
        dest.writeInt(42757);
        dest.writeString(this.endDate);
        dest.writeInt(40945);
        dest.writeString(this.beginDate);
        dest.writeInt(795);
        dest.writeString(this.beginTime);
        dest.writeInt(61312);
        dest.writeIntArray(this.date);
        dest.writeInt(6172);
        dest.writeInt(this.ruleId);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private IMTimeData(Parcel parcel) {
        // Each tag is followed by exactly one value. The default case reads nothing, so the parcel
        // may carry only the tags listed here, and the loop ends only at -1.
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 795:
                    this.beginTime = parcel.readString();
                    break;
                case 5794:
                    this.batchNo = parcel.readString();
                    break;
                case 6172:
                    this.ruleId = parcel.readInt();
                    break;
                case 40945:
                    this.beginDate = parcel.readString();
                    break;
                case 42757:
                    this.endDate = parcel.readString();
                    break;
                case 51835:
                    this.endTime = parcel.readString();
                    break;
                case 61312:
                    this.date = parcel.createIntArray();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null for null or empty input, and IMServiceTimeCore.toDPObject stores that result
     * directly. Non-null elements are converted one by one, and null ones stay null.
     */
    public static DPObject[] toDPObjectArray(IMTimeData[] array) {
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
        // Stores the five strings, the date array and ruleId under their JSON field names. Null
        // strings and a null date are passed to the editor as they are.
        return new DPObject("IMTimeData").edit().putString("batchNo", this.batchNo).putString("endTime", this.endTime).putString("endDate", this.endDate).putString("beginDate", this.beginDate).putString("beginTime", this.beginTime).putIntArray("date", this.date).putInt("ruleId", this.ruleId).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
