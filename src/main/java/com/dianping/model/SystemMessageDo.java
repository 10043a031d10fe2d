/*
 * Models a system message of four strings plus the inherited isPresent flag. It can be filled from
 * an archive stream or from a parcel, and can be turned into a DPObject. Both decode and the
 * parcel format are tagged: each value is preceded by an integer key, so members can arrive in any
 * order and absent ones keep the constructor defaults of empty strings. writeToParcel emits the
 * same keys that CREATOR matches and ends with -1, which is what stops CREATOR's read loop.
 * toDPObject and toDPObjectArray copy the same members into DPObject records named
 * SystemMessageDo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class SystemMessageDo extends BasicModel {

    public static final DecodingFactory<SystemMessageDo> DECODER = new DecodingFactory<SystemMessageDo>() {
        public SystemMessageDo[] createArray(int size) {
            return (new SystemMessageDo[size]);
        }

        // Any type id other than 58636 still yields an object, but one with isPresent false, so
        // callers get a placeholder rather than null.
        public SystemMessageDo createInstance(int type) {
            if (type == 58636) {
                return new SystemMessageDo();
            } else {
                return new SystemMessageDo(false);
            }
        }
    };

    public static final Parcelable.Creator<SystemMessageDo> CREATOR = new Parcelable.Creator<SystemMessageDo>() {
        public SystemMessageDo createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so isPresent is true and every string is
            // empty until a matching key overwrites it.
            SystemMessageDo obj = new SystemMessageDo();
            while (true) {
                int i = in.readInt(); // Field hash
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        // The flag travels as an int, and only 1 reads back as true.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 63467:
                        obj.msgBody = in.readString();
                        break;
                    case 39126:
                        obj.msgTimeStr = in.readString();
                        break;
                    case 23463:
                        obj.msgURL = in.readString();
                        break;
                    case 49612:
                        obj.msgTitle = in.readString();
                        break;
                    default:
                        break;
                }
            }
            return obj;
        }

        @Override
        public SystemMessageDo[] newArray(int size) {
            return new SystemMessageDo[size];
        }
    };


    /**
     * <p>The body.
     */
    @SerializedName("msgBody")
    public String msgBody;

    /**
     * <p>The msgTimeStr.
     */
    @SerializedName("msgTimeStr")
    public String msgTimeStr;


    /**
     * <p>The msgURL.
     */
    @SerializedName("msgURL")
    public String msgURL;


    /**
     * <p>The title.
     */
    @SerializedName("msgTitle")
    public String msgTitle;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Loops until the member key is zero or less. Unmatched keys are consumed by
        // skipAnyObject, so later members still line up.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                case 2633:
                    isPresent = decoder.readBoolean();
                    break;
                // Body
                case 63467:
                    msgBody = decoder.readString();
                    break;
                // MsgTimeStr
                case 39126:
                    msgTimeStr = decoder.readString();
                    break;
                // MsgURL
                case 23463:
                    msgURL = decoder.readString();
                    break;
                // Title
                case 49612:
                    msgTitle = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value follows its key, matching the cases in CREATOR. If a key were written twice,
        // the later value would win on read because CREATOR simply reassigns.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(63467);
        out.writeString(this.msgBody);
        out.writeInt(39126);
        out.writeString(this.msgTimeStr);
        out.writeInt(23463);
        out.writeString(this.msgURL);
        out.writeInt(49612);
        out.writeString(this.msgTitle);
        // end
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(SystemMessageDo[] array) {
        DPObject[] dpos = null;
        // Null and empty input both give null, not an empty array. A null element stays null at
        // its index, so [a, null] maps to [a.toDPObject(), null].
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
        // Each key is the member name with a capital first letter, and the record is named after
        // the class.
        DPObject.Editor dpoe = new DPObject("SystemMessageDo").edit();
        dpoe.putBoolean("IsPresent", this.isPresent);
        dpoe.putString("MsgBody", this.msgBody);
        dpoe.putString("MsgTimeStr", this.msgTimeStr);
        dpoe.putString("MsgURL", this.msgURL);
        dpoe.putString("MsgTitle", this.msgTitle);
        return dpoe.generate();
    }


    public SystemMessageDo() {
        this.isPresent = true;
        this.msgBody = "";
        this.msgTimeStr = "";
        this.msgURL = "";
        this.msgTitle = "";
    }

    /**
     * DECODER uses this constructor for unknown type ids. The strings are still set to empty, so
     * no member starts out null.
     */
    public SystemMessageDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.msgBody = "";
        this.msgTimeStr = "";
        this.msgURL = "";
        this.msgTitle = "";
    }

    public SystemMessageDo(boolean isPresent, int _babelInitDepth) {
        int nextDepth = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.msgBody = "";
        this.msgTimeStr = "";
        this.msgURL = "";
        this.msgTitle = "";
    }
}
