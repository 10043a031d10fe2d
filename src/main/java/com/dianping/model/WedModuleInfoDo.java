/*
 * Carries one module's description: numeric id and index, plus string fields for name, bid,
 * gaInfo, icon URL and action URL. It moves that data between an archive stream (decode), an
 * Android Parcel (writeToParcel with CREATOR) and a DPObject (toDPObject). The parcel and the
 * archive share one integer tag per member, and both readers loop over tags until an end marker,
 * so member order in the input does not matter. All string members default to "" and numbers to 0,
 * so a member the input omits never reads back as null after construction.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedModuleInfoDo extends BasicModel {
    public static final Parcelable.Creator<WedModuleInfoDo> CREATOR = new Parcelable.Creator<WedModuleInfoDo>() {
        public WedModuleInfoDo[] newArray(int size) {
            return new WedModuleInfoDo[size];
        }

        // Starts from a present, default-filled object and applies each tag/value pair written by
        // writeToParcel, returning once it reads the -1 tag.
        public WedModuleInfoDo createFromParcel(Parcel parcel) {
            WedModuleInfoDo object = new WedModuleInfoDo();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    // The -1 end marker is the only way out of this loop. A parcel written by
                    // writeToParcel reaches it after eight tag/value pairs.
                    return object;
                }
                switch (i) {
                    case 1244:
                        object.bid = parcel.readString();
                        break;
                    case 2633:
                        // Only the int 1 means present. writeToParcel stores 1 or 0, so the flag
                        // survives a round trip.
                        object.isPresent = parcel.readInt() == 1;
                        break;
                    case 6598:
                        object.moduleName = parcel.readString();
                        break;
                    case 14458:
                        object.actionUrl = parcel.readString();
                        break;
                    case 18271:
                        object.moduleIndex = parcel.readInt();
                        break;
                    case 43625:
                        object.gaInfo = parcel.readString();
                        break;
                    case 61168:
                        object.iconUrl = parcel.readString();
                        break;
                    case 63249:
                        object.moduleId = parcel.readInt();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Supplies instances, and arrays of instances, when this type is decoded from an archive.
     */
    public static final DecodingFactory<WedModuleInfoDo> DECODER = new DecodingFactory<WedModuleInfoDo>() {
        public WedModuleInfoDo[] createArray(int size) {
            return new WedModuleInfoDo[size];
        }

        public WedModuleInfoDo createInstance(int type) {
            // Type 33992 yields an instance with isPresent true. Every other type yields isPresent
            // false, with the same defaults for the other members.
            if (type == 33992) {
                return new WedModuleInfoDo();
            }
            return new WedModuleInfoDo(false);
        }
    };
    @SerializedName("actionUrl")
    public String actionUrl;
    @SerializedName("bid")
    public String bid;
    @SerializedName("gaInfo")
    public String gaInfo;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("moduleId")
    public int moduleId;
    @SerializedName("moduleIndex")
    public int moduleIndex;
    @SerializedName("moduleName")
    public String moduleName;

    /**
     * Sets isPresent from the argument and resets the five strings to "" and the two ints to 0.
     */
    public WedModuleInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.moduleId = 0;
        this.gaInfo = "";
        this.actionUrl = "";
        this.moduleIndex = 0;
        this.bid = "";
        this.iconUrl = "";
        this.moduleName = "";
    }

    /**
     * Initializes exactly like WedModuleInfoDo(boolean).
     */
    public WedModuleInfoDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.moduleId = 0;
        this.gaInfo = "";
        this.actionUrl = "";
        this.moduleIndex = 0;
        this.bid = "";
        this.iconUrl = "";
        this.moduleName = "";
    }

    /**
     * Default used by CREATOR and by DECODER for its matching type. The object starts marked
     * present.
     */
    public WedModuleInfoDo() {
        this.isPresent = true;
        this.moduleId = 0;
        this.gaInfo = "";
        this.actionUrl = "";
        this.moduleIndex = 0;
        this.bid = "";
        this.iconUrl = "";
        this.moduleName = "";
    }

    /**
     * Loops over member keys from the Unarchiver and stops at the first key that is zero or
     * negative. Each known key overwrites its one field, so calling decode on an object already
     * holding data changes only the members present in the stream.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey > 0) {
                switch (memberKey) {
                    case 1244:
                        this.bid = decoder.readString();
                        break;
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 6598:
                        this.moduleName = decoder.readString();
                        break;
                    case 14458:
                        this.actionUrl = decoder.readString();
                        break;
                    case 18271:
                        this.moduleIndex = decoder.readInt();
                        break;
                    case 43625:
                        this.gaInfo = decoder.readString();
                        break;
                    case 61168:
                        this.iconUrl = decoder.readString();
                        break;
                    case 63249:
                        this.moduleId = decoder.readInt();
                        break;
                    default:
                        // An unknown key's value is consumed so the stream stays aligned on the
                        // next key. Newer members the stream carries are then ignored instead of
                        // corrupting later reads.
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Each member is written as its tag followed by its value, in an order unrelated to the
     * reader's case order, since createFromParcel matches by tag. The closing -1 has to come after
     * every pair, because it is the reader's only stop signal.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(1244);
        out.writeString(this.bid);
        out.writeInt(18271);
        out.writeInt(this.moduleIndex);
        out.writeInt(43625);
        out.writeString(this.gaInfo);
        out.writeInt(63249);
        out.writeInt(this.moduleId);
        out.writeInt(6598);
        out.writeString(this.moduleName);
        out.writeInt(61168);
        out.writeString(this.iconUrl);
        out.writeInt(14458);
        out.writeString(this.actionUrl);
        out.writeInt(-1);
    }

    /**
     * Null or zero-length input gives null rather than an empty array. Otherwise every index maps
     * to the element's DPObject, or to null when the element is null, so the result has the same
     * length.
     */
    public static DPObject[] toDPObjectArray(WedModuleInfoDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        int N = array.length;
        DPObject[] objArray = new DPObject[N];
        for (int i = 0; i < N; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }

    public DPObject toDPObject() {
        // Keys are the field names with a capital first letter ("ModuleId", "ActionUrl"), unlike
        // the lower-case Gson names. The DPObject itself is named "WedModuleInfoDo".
        return new DPObject("WedModuleInfoDo").edit().putBoolean("IsPresent", this.isPresent).putString("Bid", this.bid).putInt("ModuleIndex", this.moduleIndex).putString("GaInfo", this.gaInfo).putInt("ModuleId", this.moduleId).putString("ModuleName", this.moduleName).putString("IconUrl", this.iconUrl).putString("ActionUrl", this.actionUrl).generate();
    }
}
