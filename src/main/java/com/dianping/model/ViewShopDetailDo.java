/*
 * Holds shop view statistics, decoded from an Unarchiver stream and carried between Android
 * components as a Parcel. decode reads tagged members until it meets a non-positive hash and fills
 * the six public fields, using the CommonCurveNodeDo and CommonPairDo decoders for the nested
 * arrays. The Parcel form has no tags: writeToParcel and the private Parcel constructor both
 * handle recentChannelSource, viewDiagram, tongbiDirection, tongbiValue, tongbiTitle and
 * yesterdayView in that order, so a change to one side must be mirrored on the other.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ViewShopDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<ViewShopDetailDo> DECODER = new DecodingFactory<ViewShopDetailDo>() {
        @Override
        public ViewShopDetailDo[] createArray(int size) {
            return new ViewShopDetailDo[size];
        }

        @Override
        public ViewShopDetailDo createInstance(int memberIndex) {
            // Only type index 39398 produces an instance; any other index returns null, so a
            // caller asking for a different type gets no object.
            if (memberIndex != 39398) {
                return null;
            } else {
                return new ViewShopDetailDo();
            }
        }
    };

    public static final Parcelable.Creator<ViewShopDetailDo> CREATOR = new Parcelable.Creator<ViewShopDetailDo>() {

        public ViewShopDetailDo[] newArray(int size) {
            return new ViewShopDetailDo[size];
        }


        public ViewShopDetailDo createFromParcel(Parcel source) {
            return new ViewShopDetailDo(source);
        }
    };

    public CommonCurveNodeDo[] viewDiagram;
    public int tongbiDirection;
    public CommonPairDo[] recentChannelSource;
    public String tongbiValue;
    public String tongbiTitle;
    public String yesterdayView;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // A hash of zero or below ends this object's members; any field not seen keeps its
            // default, meaning null arrays and strings and a tongbiDirection of 0.
            if (hash16 <= 0) {
                return;
            }

            switch (hash16) {
                case 28217:
                    this.tongbiTitle = unarchiver.readString();
                    break;
                case 31508:
                    this.yesterdayView = unarchiver.readString();
                    break;
                case 56650:
                    this.tongbiValue = unarchiver.readString();
                    break;
                case 59189:
                    this.viewDiagram = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                    break;
                case 63305:
                    this.tongbiDirection = unarchiver.readInt();
                    break;
                case 63589:
                    this.recentChannelSource = unarchiver.readArray(CommonPairDo.DECODER);
                    break;
                // An unknown hash has its whole value skipped, so a stream that carries extra
                // members still decodes the known ones.
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // The writes are positional, and the private constructor reads them back in exactly this
        // sequence; swapping two lines here alone would shift every later value on read.
        parcel.writeTypedArray(this.recentChannelSource, flags);
        parcel.writeTypedArray(this.viewDiagram, flags);
        parcel.writeInt(this.tongbiDirection);
        parcel.writeString(this.tongbiValue);
        parcel.writeString(this.tongbiTitle);
        parcel.writeString(this.yesterdayView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ViewShopDetailDo() {
    }

    /**
     * Reads the values in the order writeToParcel wrote them, arrays first and then the int and
     * the three strings.
     */
    private ViewShopDetailDo(Parcel source) {
        this.recentChannelSource =
                source.createTypedArray(CommonPairDo.CREATOR);
        this.viewDiagram = source.createTypedArray(CommonCurveNodeDo.CREATOR);
        this.tongbiDirection = source.readInt();
        this.tongbiValue = source.readString();
        this.tongbiTitle = source.readString();
        this.yesterdayView = source.readString();
    }
}
