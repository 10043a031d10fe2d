package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * The profile of a signed-in account, passed on when the account is switched. It carries only the
 * inherited isPresent flag; its parcel form is a tagged list ended by -1.
 */
public class UserProfile extends BasicModel {

    public static final DecodingFactory<UserProfile> DECODER = new DecodingFactory<UserProfile>() {
        @Override
        public UserProfile[] createArray(int size) {
            return new UserProfile[size];
        }

        @Override
        public UserProfile createInstance(int type) {
            // Type 11716 gives isPresent true and any other type gives isPresent false.
            return type == 11716 ? new UserProfile() : new UserProfile(false);
        }
    };

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            UserProfile object = new UserProfile();
            int tag;
            // -1 marks the end of the field list
            while ((tag = in.readInt()) != -1) {
                if (tag == 2633) {
                    object.isPresent = in.readInt() == 1;
                }
            }
            return object;
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public UserProfile() {
        this.isPresent = true;
    }

    public UserProfile(boolean isPresent) {
        this.isPresent = isPresent;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        while ((type = decoder.readMemberHash16()) > 0) {
            switch (type) {
                case 2633:
                    isPresent = decoder.readBoolean();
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
        out.writeInt(-1);
    }
}
