/*
 * Carries no fields beyond the inherited isPresent flag, yet moves through the same forms as the
 * other models. decode() reads the archive member list and keeps only isPresent. CREATOR and
 * writeToParcel carry a single tagged pair. toDPObject builds a DPObject that holds only that
 * flag.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * Extra data of a module config entry (KV). It carries only the inherited isPresent flag; its
 * parcel form is a tagged list ended by -1.
 */
public class ModulesExtra extends BasicModel {

    public static final DecodingFactory<ModulesExtra> DECODER = new DecodingFactory<ModulesExtra>() {
        @Override
        public ModulesExtra[] createArray(int size) {
            return new ModulesExtra[size];
        }

        // Never returns null: any type other than the expected one gives an instance marked
        // absent.
        @Override
        public ModulesExtra createInstance(int type) {
            // Type 58700 gives isPresent true and any other type gives isPresent false.
            return type == 58700 ? new ModulesExtra() : new ModulesExtra(false);
        }
    };

    public static final Parcelable.Creator<ModulesExtra> CREATOR = new Parcelable.Creator<ModulesExtra>() {
        @Override
        public ModulesExtra createFromParcel(Parcel in) {
            ModulesExtra object = new ModulesExtra();
            int tag;
            // -1 marks the end of the field list
            while ((tag = in.readInt()) != -1) {
                // Only the isPresent tag has a value read after it; any other int is taken as a
                // tag with no value and the loop reads on.
                if (tag == 2633) {
                    object.isPresent = in.readInt() == 1;
                }
            }
            return object;
        }

        @Override
        public ModulesExtra[] newArray(int size) {
            return new ModulesExtra[size];
        }
    };

    public ModulesExtra() {
        this.isPresent = true;
    }

    public ModulesExtra(boolean isPresent) {
        this.isPresent = isPresent;
    }

    public ModulesExtra(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Member hashes other than the isPresent one are skipped whole, so archives with more
        // members still decode.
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

    public DPObject toDPObject() {
        // Builds through the DPObject editor a new object named ModulesExtra that holds isPresent
        // under the key isPresent.
        return new DPObject("ModulesExtra").edit().putBoolean("isPresent", this.isPresent).generate();
    }
}
