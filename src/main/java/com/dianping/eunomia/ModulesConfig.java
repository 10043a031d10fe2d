/*
 * Model of the module configuration answer: an isPresent flag and an array of KV entries. decode
 * reads it from an archive, writeToParcel and CREATOR pass it through a Parcel in the same
 * key-tagged form, and toDPObject turns it back into a DPObject.
 */
package com.dianping.eunomia;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.KV;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of framework/modulesconfig.bin: one KV per page key, whose value lists the page's modules.
 */
public class ModulesConfig extends BasicModel {
    /**
     * Token 25237 yields a present, empty config; any other token yields one marked not present.
     */
    public static final DecodingFactory<ModulesConfig> DECODER = new DecodingFactory<ModulesConfig>() {
        public ModulesConfig[] createArray(int size) {
            return new ModulesConfig[size];
        }

        public ModulesConfig createInstance(int token) {
            if (token == 25237) {
                return new ModulesConfig();
            } else {
                return new ModulesConfig(false);
            }
        }
    };
    public static final Parcelable.Creator<ModulesConfig> CREATOR = new Parcelable.Creator<ModulesConfig>() {
        public ModulesConfig createFromParcel(Parcel in) {
            ModulesConfig obj = new ModulesConfig();
            // The parcel is a run of key, value pairs ended by -1, as writeToParcel writes it;
            // 2633 carries isPresent as 1 or 0 and 59064 the KV array.
            while (true) {
                int tmpValue = in.readInt();
                if (tmpValue == -1) {
                    break;
                }
                switch (tmpValue) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 59064:
                        obj.configs = in.createTypedArray(KV.CREATOR);
                        break;
                    default:
                        break;
                }
            }
            return obj;
        }

        public ModulesConfig[] newArray(int size) {
            return new ModulesConfig[size];
        }
    };
    @SerializedName("configs")
    public KV[] configs;

    /**
     * configs starts as an empty array, so a config whose answer lacks that member still holds no
     * null array.
     */
    public ModulesConfig() {
        this.isPresent = true;
        this.configs = new KV[0];
    }

    public ModulesConfig(boolean isPresent) {
        this.isPresent = isPresent;
        this.configs = new KV[0];
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Members come as hash keys until a key of zero or less ends the object; unknown
            // members are skipped whole so later ones still line up.
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 59064:
                        this.configs = decoder.readArray(KV.DECODER);
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // Each value follows its key and -1 ends the list, so CREATOR can take the members in any
        // order.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(59064);
        out.writeTypedArray(this.configs, flags);
        out.writeInt(-1);
    }

    /**
     * Builds a DPObject named ModulesConfig holding the same two members, the KV entries turned
     * into DPObjects.
     */
    public DPObject toDPObject() {
        return new DPObject("ModulesConfig").edit().putBoolean("isPresent", this.isPresent)
                .putArray("Configs", KV.toDPObjectArray(this.configs)).generate();
    }
}
