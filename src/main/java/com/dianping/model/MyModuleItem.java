/*
 * Holds the data for one item as public fields: several strings, two int ids and an optional
 * nested MyRedDot. decode fills these fields from an Unarchiver stream in which each value follows
 * a 16-bit member key. writeToParcel and the private Parcel constructor copy the same fields
 * between Android components. DECODER and CREATOR are the static entry points those two frameworks
 * call to make instances and arrays, and the only state the two paths share is the public fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MyModuleItem implements Parcelable, Decoding {
    public static final DecodingFactory<MyModuleItem> DECODER = new DecodingFactory<MyModuleItem>() {
        public MyModuleItem[] createArray(int size) {
            return new MyModuleItem[size];
        }

        public MyModuleItem createInstance(int type) {
            // Only type code 26109 yields an instance; any other code returns null, so a caller
            // passing a mismatched type gets no object.
            return type == 26109 ? new MyModuleItem() : null;
        }
    };
    public static final Creator<MyModuleItem> CREATOR = new ParcelCreator();
    public String actionUrl;
    public String bidTap;
    public String gaLabel;
    public int groupId;
    public String iconUrl;
    public int itemId;
    public String moduleName;
    public MyRedDot redDot;
    public String subTitle;
    public String title;

    static class ParcelCreator implements Creator<MyModuleItem> {
        ParcelCreator() {
        }

        public MyModuleItem createFromParcel(Parcel source) {
            return new MyModuleItem(source);
        }

        public MyModuleItem[] newArray(int size) {
            return new MyModuleItem[size];
        }
    }

    /**
     * Reads key/value pairs until readMemberHash16 returns zero or less. Each recognized key
     * decides which field the next value is stored in. A field whose key never appears keeps its
     * current value, which is null or 0 on a fresh object.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 6598:
                    this.moduleName = unarchiver.readString();
                    break;
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 14458:
                    this.actionUrl = unarchiver.readString();
                    break;
                case 18270:
                    this.subTitle = unarchiver.readString();
                    break;
                case 18343:
                    this.gaLabel = unarchiver.readString();
                    break;
                case 20240:
                    this.bidTap = unarchiver.readString();
                    break;
                case 29837:
                    this.itemId = unarchiver.readInt();
                    break;
                case 34671:
                    this.groupId = unarchiver.readInt();
                    break;
                case 47795:
                    // redDot is a nested object, and it is built through MyRedDot's own DECODER.
                    this.redDot = unarchiver.readObject(MyRedDot.DECODER);
                    break;
                case 61168:
                    this.iconUrl = unarchiver.readString();
                    break;
                // An unknown key is still followed by a value in the stream; skipAnyObject
                // consumes that value so the next readMemberHash16 lands on the following key.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the private Parcel constructor, which reads the same ten
     * values back in the same sequence: bidTap, moduleName, redDot, groupId and so on. Adding or
     * moving a field here needs the matching change there, or every later value is read into the
     * wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bidTap);
        dest.writeString(this.moduleName);
        dest.writeParcelable(this.redDot, flags);
        dest.writeInt(this.groupId);
        dest.writeString(this.gaLabel);
        dest.writeString(this.actionUrl);
        dest.writeInt(this.itemId);
        dest.writeString(this.subTitle);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
    }

    public MyModuleItem() {
    }

    private MyModuleItem(Parcel in) {
        this.bidTap = in.readString();
        this.moduleName = in.readString();
        // readParcelable is given a SingleClassLoader built for MyRedDot, which it uses to resolve
        // the nested object stored by writeParcelable.
        this.redDot = (MyRedDot) in.readParcelable(new SingleClassLoader(MyRedDot.class));
        this.groupId = in.readInt();
        this.gaLabel = in.readString();
        this.actionUrl = in.readString();
        this.itemId = in.readInt();
        this.subTitle = in.readString();
        this.title = in.readString();
        this.iconUrl = in.readString();
    }
}
