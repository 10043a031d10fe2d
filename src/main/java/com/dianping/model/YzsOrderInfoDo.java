/*
 * Holds one order record (order and shop names, amounts kept as strings, a long posAmount, a
 * payment count and several flags) and moves it between three forms: the DP archive stream read by
 * decode, an Android Parcel written by writeToParcel and read back by CREATOR, and a DPObject
 * built by toDPObject. Both the archive and the parcel encode each field as an int tag followed by
 * its value, so the readers loop on tags in any order until a terminator. A field's tag and value
 * type must agree across decode, writeToParcel and createFromParcel, or the stream gets out of
 * step. isPresent, inherited from BasicModel, is true for default-built objects and false for the
 * placeholders DECODER makes for other type codes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class YzsOrderInfoDo extends BasicModel {
    /**
     * Factory the archive layer uses to build instances and arrays before decode fills them. Type
     * 1692 gets a normal object; any other type still gets an object, but with isPresent false, so
     * callers can tell a placeholder apart without a null check.
     */
    public static final DecodingFactory<YzsOrderInfoDo> DECODER = new DecodingFactory<YzsOrderInfoDo>() {
        public YzsOrderInfoDo[] createArray(int size) {
            return new YzsOrderInfoDo[size];
        }

        public YzsOrderInfoDo createInstance(int type) {
            if (type == 1692) {
                return new YzsOrderInfoDo();
            } else {
                return new YzsOrderInfoDo(false);
            }
        }
    };

    /**
     * Rebuilds an object from the tag/value stream that writeToParcel produces. It starts from the
     * default constructor, so any field whose tag never appears keeps its default: an empty
     * string, 0 or false, with isPresent true.
     */
    public static final Parcelable.Creator<YzsOrderInfoDo> CREATOR = new Parcelable.Creator<YzsOrderInfoDo>() {
        public YzsOrderInfoDo[] newArray(int size) {
            return new YzsOrderInfoDo[size];
        }

        public YzsOrderInfoDo createFromParcel(Parcel source) {
            YzsOrderInfoDo obj = new YzsOrderInfoDo();
            while (true) {
                // Each pass reads one tag; -1 is the terminator that writeToParcel writes last,
                // and it is the only way out of this loop.
                int hash16 = source.readInt();
                if (hash16 == -1) {
                    return obj;
                }
                switch (hash16) {
                    case 214:
                        obj.payedAmount = source.readString();
                        break;
                    case 2633:
                        // Booleans travel as ints, and only 1 reads as true, so the 0 written for
                        // false and any other value both give false.
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 7649:
                        obj.comment = source.readString();
                        break;
                    case 11651:
                        obj.shopName = source.readString();
                        break;
                    case 20561:
                        obj.statusDesc = source.readString();
                        break;
                    case 23279:
                        obj.canPayOrder = source.readInt() == 1;
                        break;
                    case 24257:
                        obj.orderName = source.readString();
                        break;
                    case 26428:
                        // posAmount is the one long field, so it must be read with readLong to
                        // match writeLong; a 4-byte read here would leave the parcel position
                        // misaligned for the next tag.
                        obj.posAmount = source.readLong();
                        break;
                    case 33076:
                        obj.paymentNum = source.readInt();
                        break;
                    case 37603:
                        obj.userName = source.readString();
                        break;
                    case 38394:
                        obj.transAmount = source.readString();
                        break;
                    case 38828:
                        obj.orderId = source.readString();
                        break;
                    case 55258:
                        obj.canBatch = source.readInt() == 1;
                        break;
                    case 55448:
                        obj.needPayAmount = source.readString();
                        break;
                }
            }
        }
    };

    @SerializedName("canBatch")
    public boolean canBatch;

    @SerializedName("comment")
    public String comment;

    @SerializedName("paymentNum")
    public int paymentNum;

    /**
     * Amounts are kept as strings, unlike posAmount, which is a long; this class does no parsing
     * or arithmetic on them.
     */
    @SerializedName("payedAmount")
    public String payedAmount;

    @SerializedName("needPayAmount")
    public String needPayAmount;

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("statusDesc")
    public String statusDesc;

    @SerializedName("canPayOrder")
    public boolean canPayOrder;

    @SerializedName("shopName")
    public String shopName;

    @SerializedName("orderName")
    public String orderName;

    @SerializedName("transAmount")
    public String transAmount;

    @SerializedName("posAmount")
    public long posAmount;

    @SerializedName("userName")
    public String userName;

    /**
     * Fills fields from the archive stream by reading member tags until readMemberHash16 returns
     * zero or a negative value. Fields are matched by tag, not by position, so members can arrive
     * in any order, and a repeated tag overwrites the earlier value. Example: a stream with tags
     * 38828, then 214, then 0 sets orderId and payedAmount and leaves every other field as it was.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 214:
                    payedAmount = unarchiver.readString();
                    break;
                case 2633:
                    isPresent = unarchiver.readBoolean();
                    break;
                case 7649:
                    comment = unarchiver.readString();
                    break;
                case 11651:
                    shopName = unarchiver.readString();
                    break;
                case 20561:
                    statusDesc = unarchiver.readString();
                    break;
                case 23279:
                    canPayOrder = unarchiver.readBoolean();
                    break;
                case 24257:
                    orderName = unarchiver.readString();
                    break;
                case 26428:
                    posAmount = unarchiver.readLong();
                    break;
                case 33076:
                    paymentNum = unarchiver.readInt();
                    break;
                case 37603:
                    userName = unarchiver.readString();
                    break;
                case 38394:
                    transAmount = unarchiver.readString();
                    break;
                case 38828:
                    orderId = unarchiver.readString();
                    break;
                case 55258:
                    canBatch = unarchiver.readBoolean();
                    break;
                case 55448:
                    needPayAmount = unarchiver.readString();
                    break;
                // An unknown tag has its value skipped with skipAnyObject, which keeps the stream
                // aligned when it carries members this class does not read.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes every field as an int tag followed by its value, and ends with -1 so createFromParcel
     * knows where to stop. The write order differs from the case order in createFromParcel, which
     * is harmless because reading dispatches on the tag. String fields may be null here, since
     * Parcel.writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // isPresent is written as well, so a parceled placeholder keeps its false flag after
        // createFromParcel reads tag 2633.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(55258);
        out.writeInt(canBatch ? 1 : 0);
        out.writeInt(7649);
        out.writeString(comment);
        out.writeInt(33076);
        out.writeInt(paymentNum);
        out.writeInt(214);
        out.writeString(payedAmount);
        out.writeInt(55448);
        out.writeString(needPayAmount);
        out.writeInt(38828);
        out.writeString(orderId);
        out.writeInt(20561);
        out.writeString(statusDesc);
        out.writeInt(23279);
        out.writeInt(canPayOrder ? 1 : 0);
        out.writeInt(11651);
        out.writeString(shopName);
        out.writeInt(24257);
        out.writeString(orderName);
        out.writeInt(38394);
        out.writeString(transAmount);
        out.writeInt(26428);
        out.writeLong(posAmount);
        out.writeInt(37603);
        out.writeString(userName);
        out.writeInt(-1);
    }

    /**
     * Converts element by element and keeps positions. A null array or an empty one returns null
     * rather than an empty array, and a null element stays null. Example: {a, null, b} gives
     * {a.toDPObject(), null, b.toDPObject()}.
     */
    public static DPObject[] toDPObjectArray(YzsOrderInfoDo[] array) {
        DPObject[] dPObjectArray = null;
        if (array != null) {
            if (array != null) {
                if (array.length > 0) {
                    dPObjectArray = new DPObject[array.length];
                    int length = array.length;
                    for (int i = 0; i < length; i++) {
                        if (array[i] != null) {
                            dPObjectArray[i] = array[i].toDPObject();
                        } else {
                            dPObjectArray[i] = null;
                        }
                    }
                }
            }
        }
        return dPObjectArray;
    }

    /**
     * Builds a DPObject named after the class with one entry per field, including isPresent. The
     * keys here start with a capital letter, unlike the Gson names on the fields, so code that
     * reads this DPObject must use these exact keys.
     */
    public DPObject toDPObject() {
        return new DPObject("YzsOrderInfoDo").edit().putBoolean("IsPresent", isPresent).putBoolean("CanBatch", canBatch).putString("Comment", comment).putInt("PaymentNum", paymentNum).putString("PayedAmount", payedAmount).putString("NeedPayAmount", needPayAmount).putString("OrderId", orderId).putString("StatusDesc", statusDesc).putBoolean("CanPayOrder", canPayOrder).putString("ShopName", shopName).putString("OrderName", orderName).putString("TransAmount", transAmount).putLong("PosAmount", posAmount).putString("UserName", userName).generate();
    }

    /**
     * Default state is present, with every string empty rather than null, numbers zero and flags
     * false; createFromParcel also starts from this state.
     */
    public YzsOrderInfoDo() {
        this.isPresent = true;
        this.canBatch = false;
        this.comment = "";
        this.paymentNum = 0;
        this.payedAmount = "";
        this.needPayAmount = "";
        this.orderId = "";
        this.statusDesc = "";
        this.canPayOrder = false;
        this.shopName = "";
        this.orderName = "";
        this.transAmount = "";
        this.posAmount = 0;
        this.userName = "";
    }

    /**
     * Same defaults as the no-argument constructor, except that the caller chooses isPresent;
     * DECODER passes false for unrecognized types.
     */
    public YzsOrderInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.canBatch = false;
        this.comment = "";
        this.paymentNum = 0;
        this.payedAmount = "";
        this.needPayAmount = "";
        this.orderId = "";
        this.statusDesc = "";
        this.canPayOrder = false;
        this.shopName = "";
        this.orderName = "";
        this.transAmount = "";
        this.posAmount = 0;
        this.userName = "";
    }

    /**
     * Sets the same field values as YzsOrderInfoDo(boolean), using the given isPresent.
     */
    public YzsOrderInfoDo(boolean isPresent, int _babelInitDepth) {
        int childDepth = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.canBatch = false;
        this.comment = "";
        this.paymentNum = 0;
        this.payedAmount = "";
        this.needPayAmount = "";
        this.orderId = "";
        this.statusDesc = "";
        this.canPayOrder = false;
        this.shopName = "";
        this.orderName = "";
        this.transAmount = "";
        this.posAmount = 0;
        this.userName = "";
    }
}
