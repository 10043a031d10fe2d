/*
 * Holds two int counts, totalReceiptCount and verifyReceiptCount, and a nested MPSimpleDealInfo.
 * decode fills them from an Unarchiver stream and hands simpleDealInfo to
 * MPSimpleDealInfo.DECODER. writeToParcel and the private constructor copy the three fields
 * through a Parcel in one shared order. DECODER and CREATOR are created in the static block.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class NewDealReceiptInfo implements Parcelable, Decoding {
    public static final DecodingFactory<NewDealReceiptInfo> DECODER;
    public static final Creator<NewDealReceiptInfo> CREATOR;
    public MPSimpleDealInfo simpleDealInfo;
    public int totalReceiptCount;
    public int verifyReceiptCount;

    static class ParcelCreator implements Creator<NewDealReceiptInfo> {
        ParcelCreator() {
        }

        public NewDealReceiptInfo createFromParcel(Parcel source) {
            return new NewDealReceiptInfo(source);
        }

        public NewDealReceiptInfo[] newArray(int size) {
            return new NewDealReceiptInfo[size];
        }
    }

    static class ModelDecoder implements DecodingFactory<NewDealReceiptInfo> {
        ModelDecoder() {
        }

        public NewDealReceiptInfo[] createArray(int size) {
            return new NewDealReceiptInfo[size];
        }

        public NewDealReceiptInfo createInstance(int type) {
            // Type code 48410 is the only accepted code; others yield null.
            return type == 48410 ? new NewDealReceiptInfo() : null;
        }
    }

    static {
        DECODER = new ModelDecoder();
        CREATOR = new ParcelCreator();
    }

    /**
     * Reads keys until one is zero or less. The nested deal info is decoded by its own DECODER and
     * unknown keys are skipped, so counts whose keys are absent stay 0 on a fresh object.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 26303:
                    this.simpleDealInfo = unarchiver.readObject(MPSimpleDealInfo.DECODER);
                    break;
                case 42570:
                    this.verifyReceiptCount = unarchiver.readInt();
                    break;
                case 53975:
                    this.totalReceiptCount = unarchiver.readInt();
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
     * The order is deal info, verified count, then total count, and the private constructor reads
     * in the same order. Swapping the two int writes would silently swap the counts, because both
     * are plain ints.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.simpleDealInfo, flags);
        dest.writeInt(this.verifyReceiptCount);
        dest.writeInt(this.totalReceiptCount);
    }

    public NewDealReceiptInfo() {
    }

    private NewDealReceiptInfo(Parcel in) {
        // readParcelable is passed a SingleClassLoader for MPSimpleDealInfo to resolve the nested
        // object.
        this.simpleDealInfo = (MPSimpleDealInfo) in.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
        this.verifyReceiptCount = in.readInt();
        this.totalReceiptCount = in.readInt();
    }
}
