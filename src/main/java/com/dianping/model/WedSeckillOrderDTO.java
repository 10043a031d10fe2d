/*
 * Carries one order record of nine values (eight strings and the int orderId) plus the inherited
 * isPresent flag, and converts it between an archive stream, an Android Parcel and a DPObject.
 * decode and createFromParcel both start from constructor defaults and loop over integer tags,
 * setting the field each tag names. writeToParcel and toDPObject always emit every field.
 * Instances are created through DECODER and CREATOR when WedSeckillOrdersPageDTO reads its data
 * array, and converted through toDPObjectArray when that class builds its DPObject. payAmount
 * stays a string in every format.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedSeckillOrderDTO extends BasicModel {
    public static final DecodingFactory<WedSeckillOrderDTO> DECODER = new DecodingFactory<WedSeckillOrderDTO>() {
        public WedSeckillOrderDTO[] createArray(int length) {
            return new WedSeckillOrderDTO[length];
        }

        public WedSeckillOrderDTO createInstance(int hash16) {
            // Only this hash yields a present instance; any other hash gives isPresent false with
            // all strings empty and orderId 0.
            if (hash16 == 65244) {
                return new WedSeckillOrderDTO();
            }
            return new WedSeckillOrderDTO(false);
        }
    };
    public static final Parcelable.Creator<WedSeckillOrderDTO> CREATOR = new Parcelable.Creator<WedSeckillOrderDTO>() {
        public WedSeckillOrderDTO[] newArray(int size) {
            return new WedSeckillOrderDTO[size];
        }

        // Reads tag/value pairs until -1. Each known tag is followed by exactly one value: an int
        // for isPresent and orderId, and a string for everything else. For example, 38828 then 42
        // sets orderId to 42, and a stream holding only 2633, 0, -1 yields isPresent false with
        // every string empty and orderId 0.
        public WedSeckillOrderDTO createFromParcel(Parcel parcel) {
            WedSeckillOrderDTO wedSeckillOrderDTO = new WedSeckillOrderDTO();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt != -1) {
                    switch (readInt) {
                        case 2633:
                            // isPresent is sent as an int; only 1 reads back as true.
                            wedSeckillOrderDTO.isPresent = parcel.readInt() == 1;
                            break;
                        case 13203:
                            wedSeckillOrderDTO.orderType = parcel.readString();
                            break;
                        case 14057:
                            wedSeckillOrderDTO.title = parcel.readString();
                            break;
                        case 31297:
                            wedSeckillOrderDTO.orderStatusColor = parcel.readString();
                            break;
                        case 31826:
                            wedSeckillOrderDTO.orderStatus = parcel.readString();
                            break;
                        case 37603:
                            wedSeckillOrderDTO.userName = parcel.readString();
                            break;
                        case 38828:
                            wedSeckillOrderDTO.orderId = parcel.readInt();
                            break;
                        case 45092:
                            wedSeckillOrderDTO.orderDetailUrl = parcel.readString();
                            break;
                        case 51365:
                            wedSeckillOrderDTO.payAmount = parcel.readString();
                            break;
                        case 52032:
                            wedSeckillOrderDTO.userMobile = parcel.readString();
                            break;
                        // Tags without a case consume no value; correct reading depends on the tag
                        // set here matching what writeToParcel writes.
                        default:
                            break;
                    }
                } else {
                    return wedSeckillOrderDTO;
                }
            }
        }
    };

    /**
     * Gson fills every public field from the JSON key of the same name.
     */
    @SerializedName("orderStatusColor")
    public String orderStatusColor;

    /**
     * orderId is the only numeric field. It is written with writeInt and read with readInt on the
     * parcel path, and read with readInt on the archive path.
     */
    @SerializedName("orderId")
    public int orderId;

    @SerializedName("orderDetailUrl")
    public String orderDetailUrl;

    /**
     * Held as a String in Gson, the parcel, the archive and the DPObject alike, so any arithmetic
     * on it needs the caller to parse it first.
     */
    @SerializedName("payAmount")
    public String payAmount;

    @SerializedName("orderType")
    public String orderType;

    @SerializedName("orderStatus")
    public String orderStatus;

    @SerializedName("userMobile")
    public String userMobile;

    @SerializedName("userName")
    public String userName;

    @SerializedName("title")
    public String title;

    /**
     * Leaves every string empty rather than null, orderId 0 and isPresent true; createFromParcel
     * starts from this state.
     */
    public WedSeckillOrderDTO() {
        this.isPresent = true;
        this.orderStatusColor = "";
        this.orderId = 0;
        this.orderDetailUrl = "";
        this.payAmount = "";
        this.orderType = "";
        this.orderStatus = "";
        this.userMobile = "";
        this.userName = "";
        this.title = "";
    }

    /**
     * Same defaults with a chosen isPresent; DECODER calls it with false when the hash does not
     * match.
     */
    public WedSeckillOrderDTO(boolean isPresent) {
        this.isPresent = isPresent;
        this.orderStatusColor = "";
        this.orderId = 0;
        this.orderDetailUrl = "";
        this.payAmount = "";
        this.orderType = "";
        this.orderStatus = "";
        this.userMobile = "";
        this.userName = "";
        this.title = "";
    }

    /**
     * Produces the same state as the one-argument constructor.
     */
    public WedSeckillOrderDTO(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.orderStatusColor = "";
        this.orderId = 0;
        this.orderDetailUrl = "";
        this.payAmount = "";
        this.orderType = "";
        this.orderStatus = "";
        this.userMobile = "";
        this.userName = "";
        this.title = "";
    }

    /**
     * Returns null for a null or empty input rather than an empty array; each null element maps to
     * null at the same index.
     */
    public static DPObject[] toDPObjectArray(WedSeckillOrderDTO[] wedSeckillOrderDTOArr) {
        if (wedSeckillOrderDTOArr == null || wedSeckillOrderDTOArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[wedSeckillOrderDTOArr.length];
        int length = wedSeckillOrderDTOArr.length;
        for (int i = 0; i < length; i++) {
            if (wedSeckillOrderDTOArr[i] != null) {
                dPObjectArr[i] = wedSeckillOrderDTOArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Keys are capitalised except orderStatusColor, which is stored under its lowercase field
     * name, so code reading this DPObject must use exactly that spelling.
     */
    public DPObject toDPObject() {
        return new DPObject("WedSeckillOrderDTO").edit().putBoolean("IsPresent", this.isPresent).putString("orderStatusColor", this.orderStatusColor).putInt("OrderId", this.orderId).putString("OrderDetailUrl", this.orderDetailUrl).putString("PayAmount", this.payAmount).putString("OrderType", this.orderType).putString("OrderStatus", this.orderStatus).putString("UserMobile", this.userMobile).putString("UserName", this.userName).putString("Title", this.title).generate();
    }

    /**
     * Reads member hashes until one is zero or negative, assigning each known member to its field.
     * skipAnyObject steps over unknown members so the rest still decode. A member absent from the
     * stream leaves that field at its current value.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 13203:
                        this.orderType = unarchiver.readString();
                        break;
                    case 14057:
                        this.title = unarchiver.readString();
                        break;
                    case 31297:
                        this.orderStatusColor = unarchiver.readString();
                        break;
                    case 31826:
                        this.orderStatus = unarchiver.readString();
                        break;
                    case 37603:
                        this.userName = unarchiver.readString();
                        break;
                    case 38828:
                        this.orderId = unarchiver.readInt();
                        break;
                    case 45092:
                        this.orderDetailUrl = unarchiver.readString();
                        break;
                    case 51365:
                        this.payAmount = unarchiver.readString();
                        break;
                    case 52032:
                        this.userMobile = unarchiver.readString();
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
     * Fields go out in declaration order, not tag order. Because createFromParcel matches by tag,
     * these pairs can be reordered as long as each tag stays directly before its value and -1
     * stays last.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(31297);
        parcel.writeString(this.orderStatusColor);
        parcel.writeInt(38828);
        parcel.writeInt(this.orderId);
        parcel.writeInt(45092);
        parcel.writeString(this.orderDetailUrl);
        parcel.writeInt(51365);
        parcel.writeString(this.payAmount);
        parcel.writeInt(13203);
        parcel.writeString(this.orderType);
        parcel.writeInt(31826);
        parcel.writeString(this.orderStatus);
        parcel.writeInt(52032);
        parcel.writeString(this.userMobile);
        parcel.writeInt(37603);
        parcel.writeString(this.userName);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(-1);
    }
}
