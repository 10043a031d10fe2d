/*
 * Models a system notice with a title, click URL, summary and time string, plus the inherited
 * isPresent flag. It can be read from an archive stream or a parcel and converted to a DPObject.
 * Both readers match integer keys rather than positions, so writeToParcel can emit timeStr,
 * clickurl, summary and title in a different order from decode without breaking the round trip.
 * The parcel stream ends with -1, which stops CREATOR's loop, and members whose key never appears
 * keep the empty-string defaults. toDPObject and toDPObjectArray copy the members into DPObject
 * records named SystemNoticeDo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class SystemNoticeDo extends BasicModel {

    public static final DecodingFactory<SystemNoticeDo> DECODER = new DecodingFactory<SystemNoticeDo>() {
        public SystemNoticeDo[] createArray(int size) {
            return (new SystemNoticeDo[size]);
        }

        // Only 35659 gives a normal instance; other ids give one with isPresent false instead of
        // null.
        public SystemNoticeDo createInstance(int type) {
            if (type == 35659) {
                return new SystemNoticeDo();
            } else {
                return new SystemNoticeDo(false);
            }
        }
    };

    public static final Parcelable.Creator<SystemNoticeDo> CREATOR = new Parcelable.Creator<SystemNoticeDo>() {
        public SystemNoticeDo createFromParcel(Parcel in) {
            // Begins with isPresent true and empty strings, and only keys present in the parcel
            // overwrite them.
            SystemNoticeDo obj = new SystemNoticeDo();

            while (true) {
                int i = in.readInt(); // Field hash
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        // Only the int 1 restores true; any other value gives false.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 14057:
                        obj.title = in.readString();
                        break;
                    case 12005:
                        obj.clickurl = in.readString();
                        break;
                    case 52217:
                        obj.summary = in.readString();
                        break;
                    case 26851:
                        obj.timeStr = in.readString();
                        break;
                    default:
                        break;
                }
            }
            return obj;
        }

        @Override
        public SystemNoticeDo[] newArray(int size) {
            return new SystemNoticeDo[size];
        }
    };


    /**
     * <p>The timeStr.
     */
    @SerializedName("timeStr")
    public String timeStr;

    /**
     * <p>The clickurl.
     */
    @SerializedName("clickurl")
    public String clickurl;


    /**
     * <p>The summary.
     */
    @SerializedName("summary")
    public String summary;


    /**
     * <p>The title.
     */
    @SerializedName("title")
    public String title;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Stops when the key is zero or less. skipAnyObject consumes each unknown member, so the
        // next key is read from the right place.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                case 2633:
                    isPresent = decoder.readBoolean();
                    break;
                // Title
                case 14057:
                    title = decoder.readString();
                    break;
                // Clickurl
                case 12005:
                    clickurl = decoder.readString();
                    break;
                // Summary
                case 52217:
                    summary = decoder.readString();
                    break;

                // TimeStr
                case 26851:
                    timeStr = decoder.readString();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        // The order here need not mirror decode, because CREATOR looks each key up. Only the
        // pairing of key and member must match its cases.
        out.writeInt(26851);
        out.writeString(this.timeStr);

        out.writeInt(12005);
        out.writeString(this.clickurl);

        out.writeInt(52217);
        out.writeString(this.summary);

        // title
        out.writeInt(14057);
        out.writeString(this.title);

        // end
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(SystemNoticeDo[] array) {
        DPObject[] dpos = null;
        // Returns null for a null or empty array. Otherwise the result has the same length and
        // keeps null elements as null, so three notices with the middle one null give three slots
        // with the middle slot null.
        if (array != null && array.length > 0) {
            int len = array.length;
            dpos = new DPObject[len];
            for (int i = 0; i < len; i++) {
                if (array[i] != null) {
                    dpos[i] = array[i].toDPObject();
                } else {
                    dpos[i] = null;
                }
            }
        }
        return dpos;
    }

    public DPObject toDPObject() {
        // Each member goes under its name with the first letter capitalized, in a record named
        // SystemNoticeDo.
        DPObject.Editor dpoe = new DPObject("SystemNoticeDo").edit();
        dpoe.putBoolean("IsPresent", this.isPresent);
        dpoe.putString("TimeStr", this.timeStr);
        dpoe.putString("Clickurl", this.clickurl);
        dpoe.putString("Summary", this.summary);
        dpoe.putString("Title", this.title);
        return dpoe.generate();
    }


    public SystemNoticeDo() {
        this.isPresent = true;
        this.title = "";
        this.clickurl = "";
        this.summary = "";
        this.timeStr = "";
    }

    /**
     * Sets the same empty-string defaults as the no-argument constructor, but takes the flag from
     * the caller; DECODER passes false here.
     */
    public SystemNoticeDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.title = "";
        this.clickurl = "";
        this.summary = "";
        this.timeStr = "";
    }

    public SystemNoticeDo(boolean isPresent, int _babelInitDepth) {
        int nextDepth = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.title = "";
        this.clickurl = "";
        this.summary = "";
        this.timeStr = "";
    }
}
