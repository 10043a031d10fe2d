/*
 * Holds one item of the newer layout: the same strings, ids and MyRedDot as MyModuleItem, plus
 * subBidTap and an array of MyModuleSubItem. decode fills the fields from an Unarchiver stream of
 * keyed members. writeToParcel and the private Parcel constructor copy the object between Android
 * components in one fixed field order. DECODER and CREATOR are created in the static block.
 * MyModuleNew relies on them to decode and to unparcel the elements of its itemList.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MyModuleItemNew implements Parcelable, Decoding {
    public static final DecodingFactory<MyModuleItemNew> DECODER;
    public static final Creator<MyModuleItemNew> CREATOR;
    public String actionUrl;
    public String bidTap;
    public String gaLabel;
    public int groupId;
    public String iconUrl;
    public boolean isEmptyView;
    public int itemId;
    public String moduleName;
    public MyRedDot redDot;
    public String subBidTap;
    public MyModuleSubItem[] subItem;
    public String title;

    static class ParcelCreator implements Creator<MyModuleItemNew> {
        ParcelCreator() {
        }

        public MyModuleItemNew createFromParcel(Parcel source) {
            return new MyModuleItemNew(source);
        }

        public MyModuleItemNew[] newArray(int size) {
            return new MyModuleItemNew[size];
        }
    }

    static class ModelDecoder implements DecodingFactory<MyModuleItemNew> {
        ModelDecoder() {
        }

        public MyModuleItemNew[] createArray(int size) {
            return new MyModuleItemNew[size];
        }

        public MyModuleItemNew createInstance(int type) {
            // Only type code 7727 creates an object; any other code returns null.
            return type == 7727 ? new MyModuleItemNew() : null;
        }
    }

    static {
        DECODER = new ModelDecoder();
        CREATOR = new ParcelCreator();
    }

    /**
     * Loops over member keys until readMemberHash16 returns zero or less. Each recognized key
     * assigns one field, and the value of any other key is skipped so the stream stays aligned.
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
                case 9588:
                    this.subBidTap = unarchiver.readString();
                    break;
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 14458:
                    this.actionUrl = unarchiver.readString();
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
                    this.redDot = unarchiver.readObject(MyRedDot.DECODER);
                    break;
                case 54919:
                    // subItem is read as a whole array, and each element is built through
                    // MyModuleSubItem.DECODER.
                    this.subItem = unarchiver.readArray(MyModuleSubItem.DECODER);
                    break;
                case 61168:
                    this.iconUrl = unarchiver.readString();
                    break;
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
     * The order differs from MyModuleItem: subBidTap is written first and bidTap last. The private
     * constructor must read exactly this sequence. A mismatch shifts every following value, for
     * example reading an int where a string was written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subBidTap);
        // writeTypedArray stores a length followed by each element's own writeToParcel output; a
        // null array is stored as length -1. createTypedArray, given MyModuleSubItem.CREATOR,
        // reverses this on read.
        dest.writeTypedArray(this.subItem, flags);
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeInt(this.itemId);
        dest.writeString(this.actionUrl);
        dest.writeString(this.gaLabel);
        dest.writeInt(this.groupId);
        dest.writeParcelable(this.redDot, flags);
        dest.writeString(this.moduleName);
        dest.writeString(this.bidTap);
    }

    public MyModuleItemNew() {
    }

    private MyModuleItemNew(Parcel in) {
        this.subBidTap = in.readString();
        // Uses the sub-item CREATOR to rebuild each element in the order it was written; a length
        // of -1 comes back as a null array.
        this.subItem = in.createTypedArray(MyModuleSubItem.CREATOR);
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.itemId = in.readInt();
        this.actionUrl = in.readString();
        this.gaLabel = in.readString();
        this.groupId = in.readInt();
        // readParcelable is handed a SingleClassLoader for MyRedDot to resolve the nested red-dot
        // object.
        this.redDot = (MyRedDot) in.readParcelable(new SingleClassLoader(MyRedDot.class));
        this.moduleName = in.readString();
        this.bidTap = in.readString();
    }
}
