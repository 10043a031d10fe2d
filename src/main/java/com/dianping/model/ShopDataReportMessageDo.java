/*
 * Models one shop data report message with a URL, time, title, numeric id and an array of report
 * items, and moves it between three forms: a keyed binary archive read by decode, an Android
 * Parcel written by writeToParcel and rebuilt by CREATOR, and a DPObject built by toDPObject. Both
 * decode and the Parcel reader switch on the same integer key for each field, so fields may arrive
 * in any order, and each stream ends on a sentinel rather than a count. Nested items go through
 * ShopDataReportItemDo's DECODER, CREATOR and toDPObjectArray, so a key change here must be made
 * in every one of these paths.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopDataReportMessageDo extends BasicModel {
    /**
     * Factory the archive reader uses for this type; createInstance returns a normally present
     * instance only when the type tag equals 5171, and otherwise one built with isPresent false,
     * so a mismatched tag still yields a non-null object.
     */
    public static final DecodingFactory<ShopDataReportMessageDo> DECODER = new DecodingFactory<ShopDataReportMessageDo>() {
        public ShopDataReportMessageDo[] createArray(int size) {
            return new ShopDataReportMessageDo[size];
        }

        public ShopDataReportMessageDo createInstance(int type) {
            return type == 5171 ? new ShopDataReportMessageDo() : new ShopDataReportMessageDo(false);
        }
    };
    public static final Creator<ShopDataReportMessageDo> CREATOR = new Creator<ShopDataReportMessageDo>() {
        // Reads key/value pairs until the key -1, which writeToParcel emits last; each key selects
        // the field the following value fills, so the pair 45033, 7 sets reportId to 7. Starting
        // from the default constructor means any key not seen keeps its empty default.
        public ShopDataReportMessageDo createFromParcel(Parcel parcel) {
            ShopDataReportMessageDo obj = new ShopDataReportMessageDo();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2167:
                        obj.itemList = parcel.createTypedArray(ShopDataReportItemDo.CREATOR);
                        break;
                    case 2633:
                        // Booleans travel as ints, and only 1 reads back as true.
                        obj.isPresent = parcel.readInt() == 1;
                        break;
                    case 45033:
                        obj.reportId = parcel.readInt();
                        break;
                    case 55217:
                        obj.reportTime = parcel.readString();
                        break;
                    case 61811:
                        obj.reportTitle = parcel.readString();
                        break;
                    case 63769:
                        obj.reportUrl = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }

        public ShopDataReportMessageDo[] newArray(int size) {
            return new ShopDataReportMessageDo[size];
        }
    };
    @SerializedName("reportUrl")
    public String reportUrl;
    @SerializedName("reportTime")
    public String reportTime;
    @SerializedName("itemList")
    public ShopDataReportItemDo[] itemList;
    @SerializedName("reportTitle")
    public String reportTitle;
    @SerializedName("reportId")
    public int reportId;

    /**
     * Reads member keys until readMemberHash16 gives zero or less; each known key reads one value
     * of the matching type into its field, and any other key has its value passed to skipAnyObject
     * so the next read starts at the following key.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index > 0) {
                switch (index) {
                    case 2167:
                        this.itemList = unarchiver.readArray(ShopDataReportItemDo.DECODER);
                        break;
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 45033:
                        this.reportId = unarchiver.readInt();
                        break;
                    case 55217:
                        this.reportTime = unarchiver.readString();
                        break;
                    case 61811:
                        this.reportTitle = unarchiver.readString();
                        break;
                    case 63769:
                        this.reportUrl = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes each field as its key followed by its value, then -1 as the end marker
     * createFromParcel stops on; each key here must equal the case the reader switches on, though
     * the order may differ.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(63769);
        parcel.writeString(this.reportUrl);
        parcel.writeInt(55217);
        parcel.writeString(this.reportTime);
        parcel.writeInt(2167);
        parcel.writeTypedArray(this.itemList, flags);
        parcel.writeInt(61811);
        parcel.writeString(this.reportTitle);
        parcel.writeInt(45033);
        parcel.writeInt(this.reportId);
        parcel.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input; otherwise each slot is
     * converted in place and a null element stays null, so [a, null] gives [a's DPObject, null].
     */
    public static DPObject[] toDPObjectArray(ShopDataReportMessageDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpoArray = new DPObject[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                dpoArray[i] = array[i].toDPObject();
            } else {
                dpoArray[i] = null;
            }
        }

        return dpoArray;
    }

    public DPObject toDPObject() {
        return new DPObject("ShopDataReportMessageDo").edit().putBoolean("IsPresent", this.isPresent).putString("ReportUrl", this.reportUrl).putString("ReportTime", this.reportTime).putArray("ItemList", ShopDataReportItemDo.toDPObjectArray(this.itemList)).putString("ReportTitle", this.reportTitle).putInt("ReportId", this.reportId).generate();
    }

    public ShopDataReportMessageDo() {
        this.isPresent = true;
        this.reportUrl = "";
        this.reportTime = "";
        this.itemList = new ShopDataReportItemDo[0];
        this.reportTitle = "";
        this.reportId = 0;
    }

    public ShopDataReportMessageDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.reportUrl = "";
        this.reportTime = "";
        this.itemList = new ShopDataReportItemDo[0];
        this.reportTitle = "";
        this.reportId = 0;
    }

    public ShopDataReportMessageDo(boolean isPresent, int currentRecursionDepth) {
        currentRecursionDepth++;

        this.isPresent = isPresent;
        this.reportUrl = "";
        this.reportTime = "";
        this.itemList = new ShopDataReportItemDo[0];
        this.reportTitle = "";
        this.reportId = 0;
    }
}
