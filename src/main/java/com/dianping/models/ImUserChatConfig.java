/*
 * Holds a settings title and a settings link, and converts them between an archive stream, an
 * Android Parcel, a DPObject and JSON. It is also Serializable. DECODER supplies an empty instance
 * for type code 12936, which decode then fills. writeToParcel and the private constructor behind
 * CREATOR form a matched pair that uses the archive keys as tags and ends with -1.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImUserChatConfig implements Parcelable, Decoding, Serializable {
    public static final DecodingFactory<ImUserChatConfig> DECODER = new DecodingFactory<ImUserChatConfig>() {
        public ImUserChatConfig[] createArray(int i) {
            return new ImUserChatConfig[i];
        }

        // Any type code other than 12936 returns null instead of an instance.
        public ImUserChatConfig createInstance(int type) {
            if (type == 12936) {
                return new ImUserChatConfig();
            }
            return null;
        }
    };
    public static final Creator<ImUserChatConfig> CREATOR = new Creator<ImUserChatConfig>() {
        public ImUserChatConfig createFromParcel(Parcel parcel) {
            return new ImUserChatConfig(parcel);
        }

        public ImUserChatConfig[] newArray(int i) {
            return new ImUserChatConfig[i];
        }
    };
    @SerializedName("settingLink")
    public String settingLink;
    @SerializedName("settingTitle")
    public String settingTitle;

    /**
     * Keys 28247 and 52721 fill the two strings. Any other positive key has its value skipped, and
     * the first key of zero or below returns.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 28247:
                        this.settingLink = decoder.readString();
                        break;
                    case 52721:
                        this.settingTitle = decoder.readString();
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

    /**
     * The title is written before the link. The constructor accepts either order because it
     * dispatches on each tag.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(52721);
        dest.writeString(this.settingTitle);
        dest.writeInt(28247);
        dest.writeString(this.settingLink);
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public ImUserChatConfig() {}

    /**
     * A field whose tag does not appear before -1 stays null.
     */
    private ImUserChatConfig(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 28247:
                        this.settingLink = in.readString();
                        break;
                    case 52721:
                        this.settingTitle = in.readString();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Null or empty input gives null. For two items, the result is two DPObjects, with any null
     * item left as null.
     */
    public static DPObject[] toDPObjectArray(ImUserChatConfig[] array) {
        DPObject[] dpObjectArray;
        if (array == null || array.length <= 0) {
            dpObjectArray = null;
        } else {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            }
        }
        return dpObjectArray;
    }

    /**
     * Stored under the capitalised keys "SettingTitle" and "SettingLink", not under the JSON
     * names.
     */
    public DPObject toDPObject() {
        return new DPObject("ImUserChatConfig").edit().putString("SettingTitle", this.settingTitle).putString("SettingLink", this.settingLink).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
