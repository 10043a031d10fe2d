/*
 * Holds a canPayOrder flag and a comment string together with the isPresent flag inherited from
 * BasicModel, and moves them between three forms. decode reads a keyed archive stream,
 * writeToParcel and CREATOR use a Parcel layout of key and value pairs ended by -1, and toDPObject
 * copies the fields into a DPObject under capitalized names. Every constructor starts canPayOrder
 * at false and comment at an empty string.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PayYzsOrderPreDo extends BasicModel {

    public static final DecodingFactory<PayYzsOrderPreDo> DECODER = new DecodingFactory<PayYzsOrderPreDo>() {
        @Override
        public PayYzsOrderPreDo[] createArray(int size) {
            return new PayYzsOrderPreDo[size];
        }

        @Override
        public PayYzsOrderPreDo createInstance(int nameHash) {
            // A type key other than 49368 still yields an object rather than null, but one marked
            // not present.
            if (nameHash == 49368) {
                return new PayYzsOrderPreDo();
            } else {
                return new PayYzsOrderPreDo(false);
            }
        }
    };

    public static final Parcelable.Creator<PayYzsOrderPreDo> CREATOR = new Parcelable.Creator<PayYzsOrderPreDo>() {
        @Override
        public PayYzsOrderPreDo createFromParcel(Parcel source) {
            // Starts from the default constructor, so a field whose key is missing from the Parcel
            // keeps isPresent true, canPayOrder false or comment empty.
            PayYzsOrderPreDo object = new PayYzsOrderPreDo();
            while (true) {
                int key = source.readInt();
                // The -1 marker that writeToParcel writes last ends the loop; keys before it may
                // come in any order.
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 23279:
                        object.canPayOrder = source.readInt() == 1;
                        break;
                    case 7649:
                        object.comment = source.readString();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    default:
                        break;
                }
            }
            return object;
        }

        @Override
        public PayYzsOrderPreDo[] newArray(int size) {
            return new PayYzsOrderPreDo[size];
        }
    };

    @SerializedName("canPayOrder")
    public boolean canPayOrder;

    @SerializedName("comment")
    public String comment;

    public PayYzsOrderPreDo() {
        this.isPresent = true;
        this.canPayOrder = false;
        this.comment = "";
    }

    /**
     * Lets a caller mark the instance absent; the other fields get the same defaults as the
     * no-argument constructor.
     */
    public PayYzsOrderPreDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.canPayOrder = false;
        this.comment = "";
    }

    // The init depth is not used by this model; it has no nested model fields.
    public PayYzsOrderPreDo(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
        this.canPayOrder = false;
        this.comment = "";
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads until a key of 0 or less; each break leaves only the switch, so the loop goes on
        // to the next key.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 7649:
                    comment = decoder.readString();
                    break;
                case 2633:
                    isPresent = decoder.readBoolean();
                    break;
                case 23279:
                    canPayOrder = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by the same key decode uses, so the reader matches by key; for
        // example canPayOrder true goes out as 23279 then 1.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);

        dest.writeInt(23279);
        dest.writeInt(canPayOrder ? 1 : 0);

        dest.writeInt(7649);
        dest.writeString(comment);
        dest.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(PayYzsOrderPreDo[] array) {
        // A null or empty input gives null rather than an empty array; null elements stay null at
        // the same index, so [a, null] becomes [a.toDPObject(), null].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArray = new DPObject[array.length];
        for (int i = 0, size = array.length; i < size; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }

    public DPObject toDPObject() {
        // The DPObject gets three entries, IsPresent, CanPayOrder and Comment, under the type name
        // PayYzsOrderPreDo.
        DPObject.Editor builder = new DPObject("PayYzsOrderPreDo").edit();
        builder.putBoolean("IsPresent", isPresent);
        builder.putBoolean("CanPayOrder", canPayOrder);
        builder.putString("Comment", comment);
        return builder.generate();
    }
}
