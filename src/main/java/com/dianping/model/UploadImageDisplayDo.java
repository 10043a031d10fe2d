/*
 * Holds an array of ChatFuncItemDo entries plus an isPresent flag inherited from BasicModel. It
 * converts between an Unarchiver stream, a tagged Parcel layout and DPObject, and the Gson
 * SerializedName annotation names the array for JSON. Its parcel format writes an int tag before
 * each field and -1 at the end. DECODER never returns null: type code 46510 gives a present
 * instance, and any other code gives one with isPresent false.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class UploadImageDisplayDo extends BasicModel
{
    @SerializedName("chatFuncItemDoList")
    public ChatFuncItemDo[] chatFuncItemDoList;
    public static final DecodingFactory<UploadImageDisplayDo> DECODER = new DecodingFactory<UploadImageDisplayDo>()
    {
        public UploadImageDisplayDo[] createArray(int size)
        {
            return new UploadImageDisplayDo[size];
        }
        public UploadImageDisplayDo createInstance(int n)
        {
            switch( n ) {
                case 46510: return new UploadImageDisplayDo();
                default: return new UploadImageDisplayDo(false);
            }
        }
    };
    public static final Parcelable.Creator<UploadImageDisplayDo> CREATOR = new Parcelable.Creator<UploadImageDisplayDo>()
    {
        public UploadImageDisplayDo[] newArray(int size)
        {
            return new UploadImageDisplayDo[size];
        }
        public UploadImageDisplayDo createFromParcel(Parcel in)
        {
            // Reads an int tag, then the value for that tag, until the -1 terminator that
            // writeToParcel appends. Tag 2633 carries isPresent and tag 56946 carries the array.
            UploadImageDisplayDo obj = new UploadImageDisplayDo();
            while( true ) {
                int index = in.readInt();
                if (index == -1) {
                    break;
                } else if (index != 2633) {
                    if (index != 56946) {
                        // Any tag other than -1, 2633 or 56946 leads straight to reading the next
                        // int as a tag.
                        continue;
                    }
                    obj.chatFuncItemDoList = in.createTypedArray(ChatFuncItemDo.CREATOR);
                    continue;
                }
                obj.isPresent = in.readInt() == 1;
            }
            return obj;
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException {
        while( true ) {
            int memberId = decoder.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            // Member 2633 matches the parcel tag for isPresent, and 56946 matches the parcel tag
            // for the array.
            switch( memberId ) {
                case 2633:
                    this.isPresent = decoder.readBoolean();
                    break;
                case 56946:
                    this.chatFuncItemDoList = decoder.readArray( ChatFuncItemDo.DECODER );
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt( 2633 ); dest.writeInt( isPresent ? 1 : 0 );
        dest.writeInt( 56946 ); dest.writeTypedArray(chatFuncItemDoList, flags);
        dest.writeInt(-1);
    }

    /**
     * Returns null for a null or empty input, so an empty array does not become an empty DPObject
     * array. Null elements stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(UploadImageDisplayDo[] array)
    {
        if (array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
            return result;
        }
        return null;
    }

    public DPObject toDPObject()
    {
        // The DPObject field names are capitalised (IsPresent, ChatFuncItemDoList), unlike the
        // Java fields.
        return new DPObject("UploadImageDisplayDo")
                .edit()
                .putBoolean("IsPresent",isPresent)
                .putArray("ChatFuncItemDoList",ChatFuncItemDo.toDPObjectArray(chatFuncItemDoList))
                .generate();
    }

    /**
     * Every constructor starts chatFuncItemDoList as an empty array rather than null, so a fresh
     * instance can be iterated directly.
     */
    public UploadImageDisplayDo() {
        this.isPresent = true;
        this.chatFuncItemDoList = new ChatFuncItemDo[0];
    }

    public UploadImageDisplayDo( boolean isPresent ) {
        this.isPresent = isPresent;
        this.chatFuncItemDoList = new ChatFuncItemDo[0];
    }

    public UploadImageDisplayDo( boolean isPresent, int _babelInitDepth ) {
        int depth = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.chatFuncItemDoList = new ChatFuncItemDo[0];
    }
}
