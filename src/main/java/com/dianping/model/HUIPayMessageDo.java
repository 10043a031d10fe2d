/*
 * Models a payment message with title, info text, detail link and pay time, plus the inherited
 * isPresent flag, and converts it among an archive stream, a Parcel and a DPObject. Unlike the
 * positional Parcel classes here, writeToParcel writes each field as a tag then a value and ends
 * with -1. CREATOR reads the tags in a loop, so field order in the Parcel does not matter.
 * toDPObject and toDPObjectArray rebuild the data as DPObject records under capitalised keys, and
 * all constructors start the strings as empty rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class HUIPayMessageDo extends BasicModel {

    public static final DecodingFactory<HUIPayMessageDo> DECODER = new DecodingFactory<HUIPayMessageDo>() {
        public HUIPayMessageDo[] createArray(int i) {
            return new HUIPayMessageDo[i];
        }

        public HUIPayMessageDo createInstance(int i) {
            // Type id 24595 gives a present object; any other id still gives an object, built with
            // isPresent false, instead of null.
            if (i == 24595) {
                return new HUIPayMessageDo();
            }
            return new HUIPayMessageDo(false);
        }
    };
    public static final Creator<HUIPayMessageDo> CREATOR = new Creator<HUIPayMessageDo>() {
        public HUIPayMessageDo[] newArray(int i) {
            return new HUIPayMessageDo[i];
        }

        public HUIPayMessageDo createFromParcel(Parcel parcel) {
            HUIPayMessageDo parcelModel = new HUIPayMessageDo();
            // Reads tag ints until -1, and each known tag is followed by its value, with the
            // boolean stored as 1 or 0. The model starts from the default constructor, so fields
            // whose tags are missing stay empty strings and isPresent stays true.
            while (true) {
                switch (parcel.readInt()) {
                    case -1:
                        return parcelModel;
                    case 2633:
                        parcelModel.isPresent = parcel.readInt() == 1;
                        break;
                    case 20284:
                        parcelModel.payTime = parcel.readString();
                        break;
                    case 31115:
                        parcelModel.payDetailInfoUrl = parcel.readString();
                        break;
                    case 47378:
                        parcelModel.payInfo = parcel.readString();
                        break;
                    case 52786:
                        parcelModel.messageTitle = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("messageTitle")
    public String messageTitle;
    @SerializedName("payInfo")
    public String payInfo;
    @SerializedName("payDetailInfoUrl")
    public String payDetailInfoUrl;
    @SerializedName("payTime")
    public String payTime;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            switch (readMemberHash16) {
                case 2633:
                    // Hash 2633 sets the inherited isPresent flag, the same tag the Parcel format
                    // uses for it.
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 20284:
                    this.payTime = unarchiver.readString();
                    break;
                case 31115:
                    this.payDetailInfoUrl = unarchiver.readString();
                    break;
                case 47378:
                    this.payInfo = unarchiver.readString();
                    break;
                case 52786:
                    this.messageTitle = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(52786);
        parcel.writeString(this.messageTitle);
        parcel.writeInt(47378);
        parcel.writeString(this.payInfo);
        parcel.writeInt(31115);
        parcel.writeString(this.payDetailInfoUrl);
        parcel.writeInt(20284);
        parcel.writeString(this.payTime);
        // The -1 terminator is what makes createFromParcel return; without it the reading loop
        // would run on past this object.
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(HUIPayMessageDo[] arr) {
        // A null or empty input gives null, not an empty array; null entries stay null at the same
        // index.
        if (arr == null || arr.length <= 0) {
            return null;
        }
        DPObject[] array = new DPObject[arr.length];
        int length = arr.length;
        for (int i = 0; i < length; i++) {
            if (arr[i] != null) {
                array[i] = arr[i].toDPObject();
            } else {
                array[i] = null;
            }
        }
        return array;
    }

    public DPObject toDPObject() {
        // Keys are the field names with a capital first letter, so payTime goes under PayTime and
        // isPresent under IsPresent.
        return new DPObject("HUIPayMessageDo").edit().putBoolean("IsPresent", this.isPresent).putString("MessageTitle", this.messageTitle).putString("PayInfo", this.payInfo).putString("PayDetailInfoUrl", this.payDetailInfoUrl).putString("PayTime", this.payTime).generate();
    }

    public HUIPayMessageDo() {
        this.isPresent = true;
        this.messageTitle = "";
        this.payInfo = "";
        this.payDetailInfoUrl = "";
        this.payTime = "";
    }

    /**
     * DECODER uses this constructor for unmatched type ids, so such objects report isPresent false
     * while their strings are still empty.
     */
    public HUIPayMessageDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.messageTitle = "";
        this.payInfo = "";
        this.payDetailInfoUrl = "";
        this.payTime = "";
    }

    public HUIPayMessageDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.messageTitle = "";
        this.payInfo = "";
        this.payDetailInfoUrl = "";
        this.payTime = "";
    }
}
