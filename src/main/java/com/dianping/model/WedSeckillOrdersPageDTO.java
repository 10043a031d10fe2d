/*
 * Holds one page of order results: WedSeckillOrderDTO records in data, WedSeckillOrderConditionDTO
 * entries in searchNavs, a shop name, and five ints (pageIndex, pageSize, pageCount, totalCount,
 * dateQueryDuration). It converts the whole tree between an archive stream, an Android Parcel and
 * a DPObject. In each format the two arrays are handed to the element classes' DECODER, CREATOR or
 * toDPObjectArray, and for searchNavs these recurse one level further into
 * WedSeckillConditionDataDTO. Readers in both paths start from constructor defaults and overwrite
 * only the fields whose tags appear.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedSeckillOrdersPageDTO extends BasicModel {
    public static final DecodingFactory<WedSeckillOrdersPageDTO> DECODER = new DecodingFactory<WedSeckillOrdersPageDTO>() {
        public WedSeckillOrdersPageDTO[] createArray(int length) {
            return new WedSeckillOrdersPageDTO[length];
        }

        public WedSeckillOrdersPageDTO createInstance(int hash16) {
            // Only this hash gives a present page; any other gives isPresent false with empty
            // arrays, an empty shop name and zero ints.
            if (hash16 == 9390) {
                return new WedSeckillOrdersPageDTO();
            }
            return new WedSeckillOrdersPageDTO(false);
        }
    };
    public static final Parcelable.Creator<WedSeckillOrdersPageDTO> CREATOR = new Parcelable.Creator<WedSeckillOrdersPageDTO>() {
        public WedSeckillOrdersPageDTO[] newArray(int size) {
            return new WedSeckillOrdersPageDTO[size];
        }

        // Reads tag/value pairs until -1. Tags are resolved per class, so 25578 means this page's
        // order array here, while inside a nested WedSeckillOrderConditionDTO the same tag means
        // its condition-data array; likewise 2633 carries isPresent in all four classes. For
        // example, 3140, 20, 40331, 2, -1 yields pageSize 20 and pageIndex 2.
        public WedSeckillOrdersPageDTO createFromParcel(Parcel parcel) {
            WedSeckillOrdersPageDTO wedSeckillOrdersPageDTO = new WedSeckillOrdersPageDTO();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt != -1) {
                    switch (readInt) {
                        case 2633:
                            wedSeckillOrdersPageDTO.isPresent = parcel.readInt() == 1;
                            break;
                        case 3140:
                            wedSeckillOrdersPageDTO.pageSize = parcel.readInt();
                            break;
                        case 11651:
                            wedSeckillOrdersPageDTO.shopName = parcel.readString();
                            break;
                        case 20974:
                            // Each element is rebuilt by WedSeckillOrderConditionDTO.CREATOR,
                            // which reads its own nested typed array before this loop reads the
                            // next tag.
                            wedSeckillOrdersPageDTO.searchNavs = parcel.createTypedArray(WedSeckillOrderConditionDTO.CREATOR);
                            break;
                        case 25578:
                            // The order records are rebuilt through WedSeckillOrderDTO.CREATOR in
                            // the same length-then-elements layout that writeTypedArray produced.
                            wedSeckillOrdersPageDTO.data = parcel.createTypedArray(WedSeckillOrderDTO.CREATOR);
                            break;
                        case 34674:
                            wedSeckillOrdersPageDTO.totalCount = parcel.readInt();
                            break;
                        case 40331:
                            wedSeckillOrdersPageDTO.pageIndex = parcel.readInt();
                            break;
                        case 45074:
                            wedSeckillOrdersPageDTO.dateQueryDuration = parcel.readInt();
                            break;
                        case 62772:
                            wedSeckillOrdersPageDTO.pageCount = parcel.readInt();
                            break;
                        // Unlisted tags consume no value; the reader relies on writeToParcel
                        // writing only the nine tags handled above.
                        default:
                            break;
                    }
                } else {
                    return wedSeckillOrdersPageDTO;
                }
            }
        }
    };

    /**
     * All public fields are filled by Gson from JSON keys of the same names.
     */
    @SerializedName("dateQueryDuration")
    public int dateQueryDuration;

    @SerializedName("shopName")
    public String shopName;

    /**
     * Both arrays start as zero-length arrays rather than null after construction.
     */
    @SerializedName("searchNavs")
    public WedSeckillOrderConditionDTO[] searchNavs;

    @SerializedName("pageCount")
    public int pageCount;

    @SerializedName("data")
    public WedSeckillOrderDTO[] data;

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("pageSize")
    public int pageSize;

    @SerializedName("pageIndex")
    public int pageIndex;

    /**
     * Defaults: isPresent true, empty shop name, two zero-length arrays and all five ints 0.
     */
    public WedSeckillOrdersPageDTO() {
        this.isPresent = true;
        this.dateQueryDuration = 0;
        this.shopName = "";
        this.searchNavs = new WedSeckillOrderConditionDTO[0];
        this.pageCount = 0;
        this.data = new WedSeckillOrderDTO[0];
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageIndex = 0;
    }

    /**
     * Same defaults with a chosen isPresent; DECODER calls it with false when the hash does not
     * match.
     */
    public WedSeckillOrdersPageDTO(boolean isPresent) {
        this.isPresent = isPresent;
        this.dateQueryDuration = 0;
        this.shopName = "";
        this.searchNavs = new WedSeckillOrderConditionDTO[0];
        this.pageCount = 0;
        this.data = new WedSeckillOrderDTO[0];
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageIndex = 0;
    }

    /**
     * Produces the same state as the one-argument constructor.
     */
    public WedSeckillOrdersPageDTO(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.dateQueryDuration = 0;
        this.shopName = "";
        this.searchNavs = new WedSeckillOrderConditionDTO[0];
        this.pageCount = 0;
        this.data = new WedSeckillOrderDTO[0];
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageIndex = 0;
    }

    /**
     * Returns null for a null or empty input; null elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(WedSeckillOrdersPageDTO[] wedSeckillOrdersPageDTOArr) {
        if (wedSeckillOrdersPageDTOArr == null || wedSeckillOrdersPageDTOArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[wedSeckillOrdersPageDTOArr.length];
        int length = wedSeckillOrdersPageDTOArr.length;
        for (int i = 0; i < length; i++) {
            if (wedSeckillOrdersPageDTOArr[i] != null) {
                dPObjectArr[i] = wedSeckillOrdersPageDTOArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Both arrays go through their element classes' toDPObjectArray, so a page with no orders
     * stores null under Data and a page with no conditions stores null under SearchNavs. The five
     * ints are copied as given, with no relation between them enforced here.
     */
    public DPObject toDPObject() {
        return new DPObject("WedSeckillOrdersPageDTO").edit().putBoolean("IsPresent", this.isPresent).putInt("DateQueryDuration", this.dateQueryDuration).putString("ShopName", this.shopName).putArray("SearchNavs", WedSeckillOrderConditionDTO.toDPObjectArray(this.searchNavs)).putInt("PageCount", this.pageCount).putArray("Data", WedSeckillOrderDTO.toDPObjectArray(this.data)).putInt("TotalCount", this.totalCount).putInt("PageSize", this.pageSize).putInt("PageIndex", this.pageIndex).generate();
    }

    /**
     * Reads member hashes until one is zero or negative. The two array members are read through
     * the element classes' DECODER, and those element decoders recurse further for nested arrays.
     * Unknown members are skipped with skipAnyObject so later members still line up.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 3140:
                        this.pageSize = unarchiver.readInt();
                        break;
                    case 11651:
                        this.shopName = unarchiver.readString();
                        break;
                    case 20974:
                        this.searchNavs = unarchiver.readArray(WedSeckillOrderConditionDTO.DECODER);
                        break;
                    case 25578:
                        this.data = unarchiver.readArray(WedSeckillOrderDTO.DECODER);
                        break;
                    case 34674:
                        this.totalCount = unarchiver.readInt();
                        break;
                    case 40331:
                        this.pageIndex = unarchiver.readInt();
                        break;
                    case 45074:
                        this.dateQueryDuration = unarchiver.readInt();
                        break;
                    case 62772:
                        this.pageCount = unarchiver.readInt();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes each tag just before its value and -1 last. Both arrays use writeTypedArray with the
     * caller's flags, and each element writes its own terminated tag list inside it, so nesting
     * stays self-delimiting for createFromParcel.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(45074);
        parcel.writeInt(this.dateQueryDuration);
        parcel.writeInt(11651);
        parcel.writeString(this.shopName);
        parcel.writeInt(20974);
        parcel.writeTypedArray(this.searchNavs, flags);
        parcel.writeInt(62772);
        parcel.writeInt(this.pageCount);
        parcel.writeInt(25578);
        parcel.writeTypedArray(this.data, flags);
        parcel.writeInt(34674);
        parcel.writeInt(this.totalCount);
        parcel.writeInt(3140);
        parcel.writeInt(this.pageSize);
        parcel.writeInt(40331);
        parcel.writeInt(this.pageIndex);
        parcel.writeInt(-1);
    }
}
