/*
 * Models an order message record: order type text and color, booking id and type, message title,
 * time string and link, customer info, payment amount and type, and a numeric order type, along
 * with the inherited isPresent flag. Instances come from decode, which reads an Unarchiver stream
 * keyed by hash16 member tags, or from CREATOR, which reads the tag/value pairs that writeToParcel
 * emits. toDPObject and toDPObjectArray turn one object or an array into DPObject form. The tag
 * for each field must agree across createFromParcel, decode and writeToParcel, or a value lands in
 * the wrong field.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class OrderMessageDo extends BasicModel {
    public static final DecodingFactory<OrderMessageDo> DECODER = new DecodingFactory<OrderMessageDo>() {
        public OrderMessageDo[] createArray(int size) {
            return new OrderMessageDo[size];
        }

        public OrderMessageDo createInstance(int hash16) {
            // Any other type tag still produces an object, marked absent through isPresent false,
            // with every field at its default.
            return hash16 == 19678 ? new OrderMessageDo() : new OrderMessageDo(false);
        }
    };
    public static final Parcelable.Creator<OrderMessageDo> CREATOR;
    @SerializedName(value = "orderTypeText")
    public String orderTypeText;
    @SerializedName(value = "bookingOrderId")
    public String bookingOrderId;
    @SerializedName(value = "orderTypeColor")
    public String orderTypeColor;
    @SerializedName(value = "msgURL")
    public String msgURL;
    @SerializedName(value = "msgTimeStr")
    public String msgTimeStr;
    @SerializedName(value = "customerInfo")
    public String customerInfo;
    @SerializedName(value = "bookingType")
    public String bookingType;
    @SerializedName(value = "msgTitle")
    public String msgTitle;
    @SerializedName(value = "payAmount")
    public String payAmount;
    @SerializedName(value = "payType")
    public String payType;
    /**
     * orderType is the only numeric member; every other field is a string, so each tag must be
     * paired with the matching readInt or readString.
     */
    @SerializedName(value = "orderType")
    public int orderType;

    static {
        CREATOR = new Parcelable.Creator<OrderMessageDo>() {
            public OrderMessageDo createFromParcel(Parcel source) {
                com.dianping.model.OrderMessageDo object = new com.dianping.model.OrderMessageDo();
                // each field is preceded by its hash16 tag; -1 ends the list
                while (true) {
                    int hash16 = source.readInt();
                    if (hash16 == -1) {
                        break;
                    }

                    switch (hash16) {
                        // The cases follow ascending tag value, not the declaration order or the
                        // write order.
                        case 2633: {
                            object.isPresent = source.readInt() == 1;
                            continue;
                        }
                        case 13203: {
                            // This is the one value read with readInt. Reading it as a string, or
                            // a string as an int, would desynchronise every later tag.
                            object.orderType = source.readInt();
                            continue;
                        }
                        case 23463: {
                            object.msgURL = source.readString();
                            continue;
                        }
                        case 31499: {
                            object.orderTypeText = source.readString();
                            continue;
                        }
                        case 33707: {
                            object.payType = source.readString();
                            continue;
                        }
                        case 39126: {
                            object.msgTimeStr = source.readString();
                            continue;
                        }
                        case 43165: {
                            object.bookingType = source.readString();
                            continue;
                        }
                        case 45756: {
                            object.customerInfo = source.readString();
                            continue;
                        }
                        case 49612: {
                            object.msgTitle = source.readString();
                            continue;
                        }
                        case 51365: {
                            object.payAmount = source.readString();
                            continue;
                        }
                        case 58956: {
                            object.orderTypeColor = source.readString();
                            continue;
                        }
                        case 60560: {
                            // With no continue here, control leaves the switch and the loop reads
                            // the next tag anyway.
                            object.bookingOrderId = source.readString();
                        }
                    }
                }

                return object;
            }

            public OrderMessageDo[] newArray(int size) {
                return new OrderMessageDo[size];
            }
        };
    }

    /**
     * All strings start as empty strings rather than null, and orderType starts at 0. Only
     * isPresent depends on the argument.
     */
    public OrderMessageDo(boolean isPresent) {
        super();
        this.isPresent = isPresent;
        this.orderTypeText = "";
        this.bookingOrderId = "";
        this.orderTypeColor = "";
        this.msgURL = "";
        this.msgTimeStr = "";
        this.customerInfo = "";
        this.bookingType = "";
        this.msgTitle = "";
        this.payAmount = "";
        this.payType = "";
        this.orderType = 0;
    }

    /**
     * The int parameter is ignored; the result matches the single-argument constructor.
     */
    public OrderMessageDo(boolean isPresent, int flag) {
        super();
        this.isPresent = isPresent;
        this.orderTypeText = "";
        this.bookingOrderId = "";
        this.orderTypeColor = "";
        this.msgURL = "";
        this.msgTimeStr = "";
        this.customerInfo = "";
        this.bookingType = "";
        this.msgTitle = "";
        this.payAmount = "";
        this.payType = "";
        this.orderType = 0;
    }

    /**
     * This no-argument form is the present case. createFromParcel uses it, and DECODER uses it for
     * a matching tag.
     */
    public OrderMessageDo() {
        super();
        this.isPresent = true;
        this.orderTypeText = "";
        this.bookingOrderId = "";
        this.orderTypeColor = "";
        this.msgURL = "";
        this.msgTimeStr = "";
        this.customerInfo = "";
        this.bookingType = "";
        this.msgTitle = "";
        this.payAmount = "";
        this.payType = "";
        this.orderType = 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // Any tag of zero or below ends decoding. A tag not listed falls to default, where
            // skipAnyObject consumes its value so the next tag read stays aligned.
            if (hash16 <= 0) {
                break;
            }

            switch (hash16) {
                case 2633: {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 13203: {
                    // This is the only member read as an int; each other case reads a string.
                    this.orderType = unarchiver.readInt();
                    continue;
                }
                case 23463: {
                    this.msgURL = unarchiver.readString();
                    continue;
                }
                case 31499: {
                    this.orderTypeText = unarchiver.readString();
                    continue;
                }
                case 33707: {
                    this.payType = unarchiver.readString();
                    continue;
                }
                case 39126: {
                    this.msgTimeStr = unarchiver.readString();
                    continue;
                }
                case 43165: {
                    this.bookingType = unarchiver.readString();
                    continue;
                }
                case 45756: {
                    this.customerInfo = unarchiver.readString();
                    continue;
                }
                case 49612: {
                    this.msgTitle = unarchiver.readString();
                    continue;
                }
                case 51365: {
                    this.payAmount = unarchiver.readString();
                    continue;
                }
                case 58956: {
                    this.orderTypeColor = unarchiver.readString();
                    continue;
                }
                case 60560: {
                    this.bookingOrderId = unarchiver.readString();
                    continue;
                }
                default: {
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(OrderMessageDo[] array) {
        DPObject[] objects;
        // Returns null for a null or empty array. Otherwise the output has the same length, and a
        // null entry maps to null, so [m1, null] gives [dp1, null].
        if (array != null && array.length > 0) {
            objects = new DPObject[array.length];
            int i = 0;
            int length = array.length;

            while (i < length) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }

                ++i;
            }
        } else {
            objects = null;
        }

        return objects;
    }

    public DPObject toDPObject() {
        // Fields go under capitalised names such as OrderTypeText and MsgURL, the presence flag
        // goes under IsPresent, and orderType is stored as an int. Code reading this DPObject must
        // use the same keys.
        return new DPObject("OrderMessageDo").edit().putBoolean("IsPresent", this.isPresent)
            .putString("OrderTypeText", this.orderTypeText).putString("BookingOrderId", this.bookingOrderId)
            .putString("OrderTypeColor", this.orderTypeColor).putString("MsgURL", this.msgURL).putString
                ("MsgTimeStr", this.msgTimeStr).putString("CustomerInfo", this.customerInfo)
            .putString("BookingType", this.bookingType).putString("MsgTitle", this.msgTitle).putString("PayAmount",
                                                                                                       this
                                                                                                           .payAmount)
            .putString("PayType", this.payType).putInt("OrderType", this.orderType).generate();
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes each field as its tag followed by its value, for example 13203 then the orderType
        // int. This lets createFromParcel match by tag regardless of order.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(31499);
        out.writeString(this.orderTypeText);
        out.writeInt(60560);
        out.writeString(this.bookingOrderId);
        out.writeInt(58956);
        out.writeString(this.orderTypeColor);
        out.writeInt(23463);
        out.writeString(this.msgURL);
        out.writeInt(39126);
        out.writeString(this.msgTimeStr);
        out.writeInt(45756);
        out.writeString(this.customerInfo);
        out.writeInt(43165);
        out.writeString(this.bookingType);
        out.writeInt(49612);
        out.writeString(this.msgTitle);
        out.writeInt(51365);
        out.writeString(this.payAmount);
        out.writeInt(33707);
        out.writeString(this.payType);
        out.writeInt(13203);
        out.writeInt(this.orderType);
        // The -1 sentinel must come last, because createFromParcel stops reading only when it sees
        // it.
        out.writeInt(-1);
    }
}
