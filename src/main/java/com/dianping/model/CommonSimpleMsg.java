/*
 * Maps a message model between three forms: an archive stream read by decode, an Android Parcel,
 * and a DPObject. The fields it fills are not declared here; they come from SimpleMsg. In a
 * Parcel, each field is a numeric key followed by its value, and the run is closed by -1;
 * writeToParcel produces this and CREATOR reads it back. Because the reader switches on each key,
 * the write order does not have to match the read order. Each key must still be read with the same
 * type it was written with. decode uses the same one-key-per-field scheme for the archive stream.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonSimpleMsg extends SimpleMsg {

    public static final DecodingFactory<CommonSimpleMsg> DECODER = new DecodingFactory<CommonSimpleMsg>() {
        @Override
        public CommonSimpleMsg[] createArray(int size) {
            return new CommonSimpleMsg[size];
        }

        @Override
        public CommonSimpleMsg createInstance(int type) {
            // A type code of 10538 gives an instance with isPresent true. Any other code still
            // gives an instance, but with isPresent false, whereas the other decoders in this
            // package return null for an unknown type.
            return (type == 10538) ? new CommonSimpleMsg() : new CommonSimpleMsg(false);
        }
    };

    public static final Parcelable.Creator<CommonSimpleMsg> CREATOR = new Parcelable.Creator<CommonSimpleMsg>() {
        @Override
        public CommonSimpleMsg createFromParcel(android.os.Parcel in) {
            // Starts from the no-argument defaults, so a field whose key never appears in the
            // parcel stays true, 0 or "" as that constructor set it.
            CommonSimpleMsg parcelModel = new CommonSimpleMsg();
            while (true) {
                // Each pass reads one key, then the value that follows it; the -1 that
                // writeToParcel writes last ends the loop.
                int m = in.readInt();
                if (m == -1)
                    break;
                switch (m) {
                    case 2633:
                        // Booleans travel as ints, and only a 1 reads back as true; 0 or any other
                        // value gives false.
                        parcelModel.isPresent = (in.readInt() == 1);
                        break;
                    case 29613:
                        parcelModel.flag = in.readInt();
                        break;
                    case 141:
                        parcelModel.statusCode = in.readInt();
                        break;
                    case 29544:
                        parcelModel.errorMsg = in.readString();
                        break;
                    case 45243:
                        parcelModel.icon = in.readInt();
                        break;
                    case 61413:
                        parcelModel.returnID = in.readInt();
                        break;
                    case 25578:
                        parcelModel.data = in.readString();
                        break;
                    case 14057:
                        parcelModel.title = in.readString();
                        break;
                    case 22454:
                        parcelModel.content = in.readString();
                        break;
                    case 17659:
                        parcelModel.errorCode = in.readInt();
                        break;
                }
            }
            return parcelModel;
        }

        @Override
        public CommonSimpleMsg[] newArray(int size) {
            return new CommonSimpleMsg[size];
        }
    };

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A hash of zero or below ends this object's members; each positive hash picks the
            // field that the next value is read into.
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 141:
                    statusCode = unarchiver.readInt();
                    break;
                case 2633:
                    isPresent = unarchiver.readBoolean();
                    break;
                case 14057:
                    title = unarchiver.readString();
                    break;
                case 17659:
                    errorCode = unarchiver.readInt();
                    break;
                case 22454:
                    content = unarchiver.readString();
                    break;
                case 25578:
                    data = unarchiver.readString();
                    break;
                case 29544:
                    errorMsg = unarchiver.readString();
                    break;
                case 29613:
                    flag = unarchiver.readInt();
                    break;
                case 45243:
                    icon = unarchiver.readInt();
                    break;
                case 61413:
                    returnID = unarchiver.readInt();
                    break;
                default:
                    // A member whose hash matches no field is skipped with skipAnyObject rather
                    // than failing the whole decode.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(android.os.Parcel out, int flags) {
        // Each field goes out as its key and then its value, using the same keys that
        // createFromParcel and decode switch on.
        out.writeInt(2633); // keyOf_isPresent
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(17659); // keyOf_errorCode
        out.writeInt(errorCode);
        out.writeInt(29544); // keyOf_errorMsg
        out.writeString(errorMsg);
        out.writeInt(61413); // keyOf_returnID
        out.writeInt(returnID);
        out.writeInt(25578); // keyOf_data
        out.writeString(data);
        out.writeInt(29613); // keyOf_flag
        out.writeInt(flag);
        out.writeInt(45243); // keyOf_icon
        out.writeInt(icon);
        out.writeInt(22454); // keyOf_content
        out.writeString(content);
        out.writeInt(14057); // keyOf_title
        out.writeString(title);
        out.writeInt(141); // keyOf_statusCode
        out.writeInt(statusCode);
        // This terminator is what stops the reading loop in createFromParcel; without it the
        // reader would go on treating the data after this object as more keys.
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(CommonSimpleMsg[] objs) {
        // Both a null array and an empty one give null, not an empty array.
        DPObject[] objArr = null;
        if (objs != null && objs.length > 0) {
            objArr = new DPObject[objs.length];
            int i = 0;
            for (CommonSimpleMsg obj : objs) {
                if (obj != null) {
                    // The output index i follows the input position, so a null element leaves a
                    // null slot at the same index; for example [a, null, b] becomes [A, null, B].
                    objArr[i] = obj.toDPObject();
                } else {
                    objArr[i] = null;
                }
                i += 1;
            }
        }
        return objArr;
    }

    public DPObject toDPObject() {
        // Stores each field under a case-sensitive name in a DPObject named CommonSimpleMsg.
        // isPresent is lowercase while every other name starts with a capital letter, so readers
        // must use these names exactly.
        return new DPObject("CommonSimpleMsg").edit()
                .putBoolean("isPresent", isPresent)
                .putInt("ErrorCode", errorCode)
                .putString("ErrorMsg", errorMsg)
                .putInt("ReturnID", returnID)
                .putString("Data", data)
                .putInt("Flag", flag)
                .putInt("Icon", icon)
                .putString("Content", content)
                .putString("Title", title)
                .putInt("StatusCode", statusCode)
                .generate();
    }

    /**
     * Strings start as "" rather than null, ints as 0, and isPresent as true.
     */
    public CommonSimpleMsg() {
        this.isPresent = true;
        this.errorCode = 0;
        this.errorMsg = "";
        this.returnID = 0;
        this.data = "";
        this.flag = 0;
        this.icon = 0;
        this.content = "";
        this.title = "";
        this.statusCode = 0;
    }

    /**
     * Sets the same defaults as the no-argument constructor, except that isPresent comes from the
     * caller; DECODER uses this constructor with false.
     */
    public CommonSimpleMsg(boolean isPresent) {
        this.isPresent = isPresent;
        this.errorCode = 0;
        this.errorMsg = "";
        this.returnID = 0;
        this.data = "";
        this.flag = 0;
        this.icon = 0;
        this.content = "";
        this.title = "";
        this.statusCode = 0;
    }

    /**
     * Sets the same defaults as the one-argument constructor, with isPresent taken from the
     * caller.
     */
    public CommonSimpleMsg(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
        this.errorCode = 0;
        this.errorMsg = "";
        this.returnID = 0;
        this.data = "";
        this.flag = 0;
        this.icon = 0;
        this.content = "";
        this.title = "";
        this.statusCode = 0;
    }
}
