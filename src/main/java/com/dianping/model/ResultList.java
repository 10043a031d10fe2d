/*
 * Carries the common fields of a list result (query id, empty-result message, start and next-start
 * indexes, end flag and record count) in four forms. Gson maps the fields by their @SerializedName
 * keys, decode reads an Unarchiver stream, a Parcel holds tag/value pairs ended by -1, and
 * toDPObject builds a DPObject. The element type T and listDecodingFactory serve subclasses; this
 * class holds no list itself.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * 通用列表类型
 */
public class ResultList<T extends Parcelable> extends BasicModel {

    /**
     * List<T>列表类型，在子类中继承实现
     **/
    public DecodingFactory<T> listDecodingFactory() {return (DecodingFactory<T>) null;}

    @SerializedName("queryID")
    public String queryID;

    /**
     * 为空时的提示
     */
    @SerializedName("emptyMsg")
    public String emptyMsg;

    @SerializedName("nextStartIndex")
    public int nextStartIndex;

    @SerializedName("isEnd")
    public boolean isEnd;

    @SerializedName("startIndex")
    public int startIndex;

    @SerializedName("recordCount")
    public int recordCount;


    public static final DecodingFactory<ResultList> DECODER = new DecodingFactory<ResultList>() {
        @Override
        public ResultList[] createArray(int len) {
            return new ResultList[len];
        }

        @Override
        public ResultList createInstance(int what) {
            // Type code 9923 gives an instance with isPresent true. Any other code gives
            // ResultList(false), a placeholder with isPresent false, so this decoder never returns
            // null.
            return (what == 9923) ? new ResultList() : new ResultList(false);
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads members until a hash of zero or below. Each hash selects its field, so member
        // order does not matter and fields never sent keep the constructor defaults.
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 2633: //IsPresent
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 6013: //RecordCount
                    this.recordCount = unarchiver.readInt();
                    break;
                case 11655: //QueryID
                    this.queryID = unarchiver.readString();
                    break;
                case 22275: //NextStartIndex
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                case 3851: //IsEnd
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 43620: //StartIndex
                    this.startIndex = unarchiver.readInt();
                    break;
                case 42085: //EmptyMsg
                    this.emptyMsg = unarchiver.readString();
                    break;
                // Skips the value of an unknown hash so the next read starts at the following
                // member.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public static final Parcelable.Creator<ResultList> CREATOR = new Parcelable.Creator<ResultList>() {
        @Override
        public ResultList[] newArray(int size) {
            return new ResultList[size];
        }

        @Override
        public ResultList createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so fields missing from the parcel keep its
            // defaults: isPresent true, empty strings, zeros and isEnd false.
            ResultList obj = new ResultList();
            while (true) {
                int memberId = in.readInt();
                // -1 is the end marker that writeToParcel appends. Every other int read here is a
                // tag naming the field of the next value.
                if (memberId == -1) {
                    break;
                }
                switch (memberId) {
                    case 6013: //RecordCount
                        obj.recordCount = in.readInt();
                        break;
                    case 2633: //IsPresent
                        // Booleans travel as 1/0 ints, and only 1 reads back as true.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 11655: //QueryID
                        obj.queryID = in.readString();
                        break;
                    case 22275: //NextStartIndex
                        obj.nextStartIndex = in.readInt();
                        break;
                    case 3851: //IsEnd
                        obj.isEnd = in.readInt() == 1;
                        break;
                    case 43620: //StartIndex
                        obj.startIndex = in.readInt();
                        break;
                    case 42085: //EmptyMsg
                        obj.emptyMsg = in.readString();
                        break;
                }
            }
            return obj;
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Each field goes out as its decode hash followed by its value, so createFromParcel can
        // accept the fields in any order. The value type written after a tag here must match what
        // that tag's case reads there.
        out.writeInt(2633); //IsPresent
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(11655); //QueryID
        out.writeString(this.queryID);

        out.writeInt(42085); //EmptyMsg
        out.writeString(this.emptyMsg);

        out.writeInt(22275); //NextStartIndex
        out.writeInt(this.nextStartIndex);

        out.writeInt(3851); //IsEnd
        out.writeInt(this.isEnd ? 1 : 0);

        out.writeInt(43620); //StartIndex
        out.writeInt(this.startIndex);

        out.writeInt(6013); //RecordCount
        out.writeInt(this.recordCount);

        // This terminator is what stops the createFromParcel loop.
        out.writeInt(-1);
    }

    /**
     * A null or empty input gives null, not an empty array. Null elements stay null at their
     * index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(ResultList[] res) {
        DPObject[] arr = null;
        if (res != null && res.length > 0) {
            arr = new DPObject[res.length];
            for (int i = 0, len = res.length; i < len; i++) {
                if (res[i] != null) {
                    arr[i] = res[i].toDPObject();
                }
            }
        }
        return arr;
    }

    public DPObject toDPObject() {
        // The keys are exact strings: "isPresent" starts lower-case while the others start
        // upper-case. Any reader of this DPObject must use the same spelling.
        return new DPObject("ResultList").
                edit().
                putBoolean("isPresent", isPresent).
                putString("QueryID", queryID).
                putString("EmptyMsg", emptyMsg).
                putInt("NextStartIndex", nextStartIndex).
                putBoolean("IsEnd", isEnd).
                putInt("StartIndex", startIndex).
                putInt("RecordCount", recordCount).
                generate();
    }

    /**
     * Strings start empty rather than null, so a fresh instance hands out non-null text.
     */
    public ResultList() {
        this.isPresent = true;
        this.queryID = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
    }

    /**
     * Sets the same defaults but with a chosen isPresent. DECODER passes false for unknown type
     * codes.
     */
    public ResultList(boolean isPresent) {
        this.isPresent = isPresent;
        this.queryID = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
    }

    /**
     * Sets the same fields as ResultList(boolean); _babelInitDepth affects none of them.
     */
    public ResultList(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.queryID = "";
        this.emptyMsg = "";
        this.nextStartIndex = 0;
        this.isEnd = false;
        this.startIndex = 0;
        this.recordCount = 0;
    }
}
