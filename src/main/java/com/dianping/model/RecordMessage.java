package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 记录发送什么消息
 * 
 */

public class RecordMessage extends BasicModel {

    /**
     * Factory for archive decoding. createInstance sets the starting isPresent value before decode
     * runs.
     */
    public static final DecodingFactory<RecordMessage> DECODER = new DecodingFactory<RecordMessage>() {

        public RecordMessage[] createArray(int size) {
            return new RecordMessage[size];
        }

        public RecordMessage createInstance(int what) {
            // Only 11196 gives an instance with isPresent true. Any other value gives isPresent
            // false, which decode may still overwrite if member 2633 follows.
            return what == 11196 ? new RecordMessage() : new RecordMessage(false);
        }
    };

    public static final Parcelable.Creator<RecordMessage> CREATOR = new Parcelable.Creator<RecordMessage>() {

        public RecordMessage[] newArray(int size) {
            return new RecordMessage[size];
        }

        public RecordMessage createFromParcel(Parcel source) {
            // Built with the no-argument constructor, so isPresent stays true when the parcel
            // carries no 2633 pair.
            RecordMessage object = new RecordMessage();
            // fields are written as hash/value pairs and terminated by -1
            while (true) {
                int what = source.readInt();
                if (what == -1) {
                    break;
                }
                switch (what) {
                // This is the same hash writeToParcel emits for isPresent. The value travels as
                // int 1 or 0.
                case 2633:
                    object.isPresent = source.readInt() == 1;
                    break;
                default:
                    break;
                }
            }
            return object;
        }
    };

    /**
     * <p>
     * Decodes the fields from the {@link Unarchiver} until it reads a non-positive member hash.
     * Unknown members are skipped.
     * </p>
     * 
     * @param decoder the source of the fields
     * @throws ArchiveException
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        int what;
        // The loop stops at the first hash of zero or below. Members absent from the stream keep
        // their constructor value.
        while ((what = decoder.readMemberHash16()) > 0) {
            switch (what) {
            case 2633: {
                isPresent = decoder.readBoolean();
                break;
            }
            default: {
                // Unrecognized members are consumed whole, so the next read starts at a member
                // hash.
                decoder.skipAnyObject();
                break;
            }
            }
        }
    }

    /**
     * <p>
     * Writes the fields into the parcel as hash/value pairs, terminated by -1.
     * </p>
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);

        // This terminator ends the reading loop in createFromParcel, so it must be written last.
        dest.writeInt(-1);
    }

    /**
     * <p>
     * Creates array of {@code com.dianping.archive.DPObject} instances by array of this class.
     * </p>
     * 
     * @param instances, array of instance of this class.
     * @return array of {@code com.dianping.archive.DPObject} instances, or null for a null or empty array.
     * @see com.dianping.archive.DPObject
     */
    public static DPObject[] toDPObjectArray(RecordMessage[] instances) {
        DPObject[] result = null;
        if (instances != null && instances.length > 0) {
            result = new DPObject[instances.length];
            // The result keeps the input's length and positions: [a, null] becomes
            // [a.toDPObject(), null].
            for (int i = 0, size = instances.length; i < size; i++) {
                if (instances[i] != null) {
                    result[i] = instances[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }

    /**
     * <p>
     * Creates {@code com.dianping.archive.DPObject} instance by this class object.
     * </p>
     * 
     * @return {@code com.dianping.archive.DPObject} instance.
     * @see com.dianping.archive.DPObject
     */
    public DPObject toDPObject() {
        return new DPObject("RecordMessage")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .generate();
    }

    /**
     * <p>
     * Constructor of {@link RecordMessage}.<br />
     * Set default value for member in this class.
     * </p>
     */
    public RecordMessage() {
        this.isPresent = true;
    }

    /**
     * <p>
     * Constructor of {@link RecordMessage}.<br />
     * Set value by parameters passed into.
     * </p>
     */
    public RecordMessage(boolean isPresent) {
        this.isPresent = isPresent;
    }

    /**
     * <p>
     * Constructor of {@link RecordMessage}.<br />
     * The depth argument is not used.
     * </p>
     */
    public RecordMessage(boolean isPresent, int deep) {
        this.isPresent = isPresent;
    }
}
