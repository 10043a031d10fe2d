/*
 * Carries the single isPresent flag inherited from BasicModel and moves it three ways: archive
 * decoding, a tagged Parcel format and conversion to DPObject. Unlike the sibling models, this
 * factory never returns null: type 29487 yields an instance with isPresent true, and any other
 * type yields one with isPresent false. The Parcel form writes tag 2633, then the flag as 1 or 0,
 * then -1 as a terminator, and createFromParcel reads tags until it sees that -1.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class RangeTime extends BasicModel {

    public static final DecodingFactory<RangeTime> DECODER = new DecodingFactory<RangeTime>() {
        @Override
        public RangeTime[] createArray(int len) {
            return new RangeTime[len];
        }
        @Override
        public RangeTime createInstance(int type) {
            if (type == 29487) {
                return new RangeTime();
            } else {
                // For example, createInstance(0) returns a RangeTime whose isPresent is false.
                return new RangeTime(false);
            }
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Stops at the first hash that is zero or below; without member 2633, isPresent keeps the
        // value set by whichever constructor built the object.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 2633:
                    isPresent = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<RangeTime> CREATOR = new Parcelable.Creator<RangeTime>() {
        @Override
        public RangeTime createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, so isPresent stays true unless tag 2633 carries
            // a value other than 1.
            RangeTime object = new RangeTime();
            int type;
            for(;;) {
                type = in.readInt();
                // -1 marks the end of the field list
                if (type == -1) {
                    return object;
                }
                switch(type) {
                    
                    case 2633:
                        // Only the value 1 means true; any other int read here gives false.
                        object.isPresent = in.readInt() == 1;
                        break;
                    
                }
            }
        }

        @Override
        public RangeTime[] newArray(int size) {
            return new RangeTime[size];
        }
    };

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        // The terminator must be written last, because createFromParcel keeps reading ints until
        // it sees -1.
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(RangeTime[] array) {
        DPObject[] dpArray = null;
        // A null or empty input returns null rather than an empty array, and null elements stay
        // null; for example, [a, null] gives a two-element array holding a's DPObject and null.
        if (array != null && array.length > 0) {
            dpArray = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i ++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
        }

        return dpArray;
    }

    public DPObject toDPObject() {
        // Builds, through its editor, a DPObject named "RangeTime" that holds the flag under the
        // key IsPresent.
        return new DPObject("RangeTime")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .generate();
    }

    public  RangeTime(){
        this.isPresent = true;
    }

    public  RangeTime(boolean isPresent){
        this.isPresent = isPresent;
    }

    public  RangeTime(boolean isPresent, int _babelInitDepth){
        int depth = _babelInitDepth + 1;
        this.isPresent = isPresent;
    }
}
