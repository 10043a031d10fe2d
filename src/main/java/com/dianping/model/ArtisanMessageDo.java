/*
 * A BasicModel subclass holding four message strings and the inherited isPresent flag. decode
 * fills it from the archive stream, CREATOR rebuilds it from a Parcel laid out as tag-value pairs,
 * and toDPObject and toDPObjectArray turn instances into DPObject records. Every constructor sets
 * all four strings to empty strings rather than null, so a field missing from the stream or the
 * Parcel keeps that empty value. Unlike the other models here, its Parcel layout is
 * self-describing: each value is preceded by a tag, and a -1 ends the object.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ArtisanMessageDo extends BasicModel {

    /**
     * createInstance never returns null: type code 65252 gives an instance with isPresent true,
     * and every other code gives one with isPresent false, so an unmatched type still yields an
     * object marked as not present.
     */
    public static final DecodingFactory<ArtisanMessageDo> DECODER = new DecodingFactory<ArtisanMessageDo>() {
        public ArtisanMessageDo[] createArray(int size) {
            return (new ArtisanMessageDo[size]);
        }

        public ArtisanMessageDo createInstance(int type) {
            if (type == 65252) {
                return new ArtisanMessageDo();
            } else
                return new ArtisanMessageDo(false);
        }
    };


    @SerializedName("msgTitle")
    public String msgTitle;

    @SerializedName("msgURL")
    public String msgURL;

    @SerializedName("msgTimeStr")
    public String msgTimeStr;

    @SerializedName("msgBody")
    public String msgBody;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Reads key/value pairs until a key of zero or less; key 2633 sets isPresent from the
            // stream, overriding whatever the factory constructor chose.
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 63467:
                    msgBody = decoder.readString();
                    break;
                case 2633:
                    isPresent = decoder.readBoolean();
                    break;
                case 49612:
                    msgTitle = decoder.readString();
                    break;
                case 39126:
                    msgTimeStr = decoder.readString();
                    break;
                case 23463:
                    msgURL = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public ArtisanMessageDo() {
        this.isPresent = true;
        this.msgTitle = "";
        this.msgURL = "";
        this.msgTimeStr = "";
        this.msgBody = "";
    }

    /**
     * Used by DECODER to build an instance whose isPresent is false while the strings still start
     * empty.
     */
    public ArtisanMessageDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.msgTitle = "";
        this.msgURL = "";
        this.msgTimeStr = "";
        this.msgBody = "";
    }

    public ArtisanMessageDo(boolean isPresent, int initDepth) {
        initDepth++;
        this.isPresent = isPresent;
        this.msgTitle = "";
        this.msgURL = "";
        this.msgTimeStr = "";
        this.msgBody = "";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a tag then its value; the tags are the decode keys in hex, e.g.
        // 0xa49 is 2633 for isPresent and 0xc1cc is 49612 for msgTitle, so createFromParcel can
        // accept the pairs in any order.
        dest.writeInt(0xa49);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(0xc1cc);
        dest.writeString(this.msgTitle);
        dest.writeInt(0x5ba7);
        dest.writeString(this.msgURL);
        dest.writeInt(0x98d6);
        dest.writeString(this.msgTimeStr);
        dest.writeInt(0xf7eb);
        dest.writeString(this.msgBody);
        // This -1 terminator is what stops the read loop in createFromParcel; without it the loop
        // would keep consuming the Parcel past this object.
        dest.writeInt(-1);
    }

    public static final Parcelable.Creator<ArtisanMessageDo> CREATOR = new Parcelable.Creator<ArtisanMessageDo>() {

        public ArtisanMessageDo createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so isPresent is true and the strings are
            // empty until a tag overrides them.
            ArtisanMessageDo obj = new ArtisanMessageDo();

            while (true) {
                int i = in.readInt();
                if (i == -1)
                    break;

                switch (i) {

                    case 0x98d6:
                        obj.msgTimeStr = in.readString();
                        break;
                    case 0xf7eb:
                        obj.msgBody = in.readString();
                        break;

                    case 0xa49:
                        obj.isPresent = in.readInt() == 1 ? true : false;
                        break;

                    case 0xc1cc:
                        obj.msgTitle = in.readString();
                        break;

                    case 0x5ba7:
                        obj.msgURL = in.readString();
                        break;

                    default:
                        break;
                }

            }
            return obj;
        }

        public ArtisanMessageDo[] newArray(int size) {
            return new ArtisanMessageDo[size];
        }

    };

    /**
     * Returns null for a null or empty input rather than an empty array; otherwise the result has
     * the same length, null slots stay null and every other element is converted with toDPObject.
     */
    public static DPObject[] toDPObjectArray(ArtisanMessageDo[] array) {
        if (array == null || array.length < 1) {
            return null;
        }
        DPObject[] result = new DPObject[array.length];
        int i = 0;
        for (int len = array.length; i < len; i++) {
            if (array[i] != null) {
                result[i] = array[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    public DPObject toDPObject() {
        // Builds a DPObject named "ArtisanMessageDo" with capitalised keys (IsPresent, MsgTitle,
        // MsgURL, MsgTimeStr, MsgBody), copying the current field values.
        return new DPObject("ArtisanMessageDo").edit().putBoolean("IsPresent", isPresent).putString("MsgTitle", msgTitle).putString("MsgURL", msgURL).putString("MsgTimeStr", msgTimeStr).putString("MsgBody", msgBody).generate();
    }

}
