/*
 * Holds the display data for one coupon or activity offer (titles, dates, prices, shop details,
 * image URLs and counters) and converts it between the archive stream, an Android Parcel, a
 * DPObject and a Gson JSON string. All 26 fields are public and written by hand in each form:
 * decode and the private Parcel constructor both loop over tag-then-value pairs until a
 * terminator, writeToParcel emits the same tags in its own order, and toDPObject copies every
 * field under its own key. Adding a field means adding it to all four paths with one shared tag.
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

public class ImExtensionCouponActivityDo implements Parcelable, Decoding, Serializable {

    /**
     * createInstance returns a new empty instance only for type tag 0x2153 and null for any other
     * type.
     */
    public static final DecodingFactory<ImExtensionCouponActivityDo> DECODER = new DecodingFactory<ImExtensionCouponActivityDo>() {
        @Override
        public ImExtensionCouponActivityDo[] createArray(int size) {
            return new ImExtensionCouponActivityDo[size];
        }

        @Override
        public ImExtensionCouponActivityDo createInstance(int type) {
            if (type == 0x2153) {
                return new ImExtensionCouponActivityDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ImExtensionCouponActivityDo> CREATOR = new Parcelable.Creator<ImExtensionCouponActivityDo>() {

        @Override
        public ImExtensionCouponActivityDo createFromParcel(Parcel source) {
            return new ImExtensionCouponActivityDo(source);
        }

        @Override
        public ImExtensionCouponActivityDo[] newArray(int length) {
            return new ImExtensionCouponActivityDo[length];
        }
    };

    /**
     * bizType is text while bizId further down is an int; the two are read, written and copied
     * separately and never checked against each other here.
     */
    @SerializedName("bizType")
    public String bizType;

    @SerializedName("couponFullCutAmountRule")
    public String couponFullCutAmountRule;

    @SerializedName("couponDiscountAmount")
    public String couponDiscountAmount;

    @SerializedName("couponDescription")
    public String couponDescription;

    @SerializedName("couponType")
    public String couponType;

    @SerializedName("activityTitle")
    public String activityTitle;

    /**
     * Both dates and activityDateStr are kept as plain strings; no code here parses them or
     * derives one from another.
     */
    @SerializedName("activityEndDate")
    public String activityEndDate;

    @SerializedName("activityBeginDate")
    public String activityBeginDate;

    /**
     * One of four int fields (with activityStatus, interestedNum and bizId); each defaults to 0
     * when its tag is absent, which cannot be told apart from a sent 0.
     */
    @SerializedName("imSendUnitType")
    public int imSendUnitType;

    @SerializedName("shopId")
    public String shopId;

    /**
     * The status value is only stored and copied here; no case in this class reads or interprets
     * it.
     */
    @SerializedName("activityStatus")
    public int activityStatus;

    @SerializedName("interestedNum")
    public int interestedNum;

    @SerializedName("gift")
    public String gift;

    /**
     * Prices and the coupon amounts are strings, so no arithmetic or number formatting happens in
     * this class.
     */
    @SerializedName("price")
    public String price;

    @SerializedName("originalPrice")
    public String originalPrice;

    @SerializedName("activityDateStr")
    public String activityDateStr;

    @SerializedName("activityUrl")
    public String activityUrl;

    @SerializedName("activityRule")
    public String activityRule;

    @SerializedName("activityDesc")
    public String activityDesc;

    @SerializedName("shopName")
    public String shopName;

    @SerializedName("iconPicUrl")
    public String iconPicUrl;

    @SerializedName("orderPresentPicUrl")
    public String orderPresentPicUrl;

    @SerializedName("orderPresent")
    public String orderPresent;

    @SerializedName("toShopPresentPicUrl")
    public String toShopPresentPicUrl;

    @SerializedName("toShopPresent")
    public String toShopPresent;

    @SerializedName("bizId")
    public int bizId;

    /**
     * Fills fields from tagged members in whatever order the stream sends them; a field whose tag
     * never appears keeps null or 0.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            // Tags of zero or below end the object; every tag listed below is positive, including
            // the short literal 0xBAA, so none of them stops the loop early.
            if (memberId <= 0)
                break;
            switch (memberId) {
                case 0xEE0F:
                    {
                        iconPicUrl = decoder.readString();
                        continue;
                    }
                case 0x795E:
                    {
                        shopId = decoder.readString();
                        continue;
                    }
                case 0x47F5:
                    {
                        couponDescription = decoder.readString();
                        continue;
                    }
                case 0x2D83:
                    {
                        shopName = decoder.readString();
                        continue;
                    }
                case 0x8272:
                    {
                        orderPresent = decoder.readString();
                        continue;
                    }
                case 0x9EBD:
                    {
                        bizId = decoder.readInt();
                        continue;
                    }
                case 0x7C03:
                    {
                        originalPrice = decoder.readString();
                        continue;
                    }
                case 0xDF7C:
                    {
                        activityUrl = decoder.readString();
                        continue;
                    }
                case 0x8141:
                    {
                        activityStatus = decoder.readInt();
                        continue;
                    }
                case 0x20EF:
                    {
                        activityEndDate = decoder.readString();
                        continue;
                    }
                case 0x445E:
                    {
                        orderPresentPicUrl = decoder.readString();
                        continue;
                    }
                case 0xC5B5:
                    {
                        price = decoder.readString();
                        continue;
                    }
                // Shares tag 0x3A64 with imSendUnitType in ImExtensionActivityProductInfoDo.
                case 0x3A64:
                    {
                        imSendUnitType = decoder.readInt();
                        continue;
                    }
                case 0xDD71:
                    {
                        gift = decoder.readString();
                        continue;
                    }
                case 0x7512:
                    {
                        toShopPresentPicUrl = decoder.readString();
                        continue;
                    }
                case 0xBA3A:
                    {
                        toShopPresent = decoder.readString();
                        continue;
                    }
                case 0x818D:
                    {
                        couponDiscountAmount = decoder.readString();
                        continue;
                    }
                case 0xDAE4:
                    {
                        interestedNum = decoder.readInt();
                        continue;
                    }
                case 0x582B:
                    {
                        activityRule = decoder.readString();
                        continue;
                    }
                case 0xF154:
                    {
                        activityTitle = decoder.readString();
                        continue;
                    }
                case 0x8277:
                    {
                        activityBeginDate = decoder.readString();
                        continue;
                    }
                case 0x9484:
                    {
                        activityDateStr = decoder.readString();
                        continue;
                    }
                case 0xEA2F:
                    {
                        couponFullCutAmountRule = decoder.readString();
                        continue;
                    }
                case 0xF0B9:
                    {
                        activityDesc = decoder.readString();
                        continue;
                    }
                case 0x7CD6:
                    {
                        couponType = decoder.readString();
                        continue;
                    }
                case 0xBAA:
                    {
                        bizType = decoder.readString();
                        continue;
                    }
                // Unknown positive tags go to skipAnyObject rather than into a field, and the loop
                // carries on with the next tag.
                default:
                    {
                        decoder.skipAnyObject();
                    }
            }
        }
    }

    /**
     * The write order differs from the switch order in decode and the constructor, which is fine
     * because each value is preceded by its tag and matched by case, not by position.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(0xEA2F);
        dest.writeString(couponFullCutAmountRule);
        dest.writeInt(0x818D);
        dest.writeString(couponDiscountAmount);
        dest.writeInt(0x47F5);
        dest.writeString(couponDescription);
        dest.writeInt(0x7CD6);
        dest.writeString(couponType);
        dest.writeInt(0xF154);
        dest.writeString(activityTitle);
        dest.writeInt(0x20EF);
        dest.writeString(activityEndDate);
        dest.writeInt(0x8277);
        dest.writeString(activityBeginDate);
        // Int fields are written with writeInt and must be read with readInt; switching either
        // side to readString for one tag would desynchronise every later read.
        dest.writeInt(0x3A64);
        dest.writeInt(imSendUnitType);
        dest.writeInt(0x795E);
        dest.writeString(shopId);
        dest.writeInt(0x8141);
        dest.writeInt(activityStatus);
        dest.writeInt(0xDAE4);
        dest.writeInt(interestedNum);
        dest.writeInt(0xDD71);
        dest.writeString(gift);
        dest.writeInt(0xC5B5);
        dest.writeString(price);
        dest.writeInt(0x7C03);
        dest.writeString(originalPrice);
        dest.writeInt(0x9484);
        dest.writeString(activityDateStr);
        dest.writeInt(0xDF7C);
        dest.writeString(activityUrl);
        dest.writeInt(0x582B);
        dest.writeString(activityRule);
        dest.writeInt(0xF0B9);
        dest.writeString(activityDesc);
        dest.writeInt(0x2D83);
        dest.writeString(shopName);
        dest.writeInt(0xEE0F);
        dest.writeString(iconPicUrl);
        dest.writeInt(0x445E);
        dest.writeString(orderPresentPicUrl);
        dest.writeInt(0x8272);
        dest.writeString(orderPresent);
        dest.writeInt(0x7512);
        dest.writeString(toShopPresentPicUrl);
        dest.writeInt(0xBA3A);
        dest.writeString(toShopPresent);
        // bizType goes out second to last, just before bizId; its tag 0xBAA is the same one decode
        // and the constructor match.
        dest.writeInt(0xBAA);
        dest.writeString(bizType);
        dest.writeInt(0x9EBD);
        dest.writeInt(bizId);

        // -1 is the end marker the Parcel constructor breaks on; no field tag above equals -1.
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public ImExtensionCouponActivityDo() {
    }

    /**
     * Reads an int tag, then the value of the type its write used, until -1. For a parcel holding
     * 0x8141, 2, 0xBAA, "x", -1, this sets activityStatus to 2 and bizType to "x" and leaves every
     * other field at its default.
     */
    private ImExtensionCouponActivityDo(Parcel source) {
        while (true) {
            int i = source.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0xEE0F:
                    this.iconPicUrl = source.readString();
                    break;
                case 0x795E:
                    this.shopId = source.readString();
                    break;
                case 0x47F5:
                    this.couponDescription = source.readString();
                    break;
                case 0x2D83:
                    this.shopName = source.readString();
                    break;
                case 0x8272:
                    this.orderPresent = source.readString();
                    break;
                // bizId is one of the four int cases; the rest of the cases read strings.
                case 0x9EBD:
                    this.bizId = source.readInt();
                    break;
                case 0x7C03:
                    this.originalPrice = source.readString();
                    break;
                case 0xDF7C:
                    this.activityUrl = source.readString();
                    break;
                case 0x8141:
                    this.activityStatus = source.readInt();
                    break;
                case 0x20EF:
                    this.activityEndDate = source.readString();
                    break;
                case 0x445E:
                    this.orderPresentPicUrl = source.readString();
                    break;
                case 0xC5B5:
                    this.price = source.readString();
                    break;
                case 0x3A64:
                    this.imSendUnitType = source.readInt();
                    break;
                case 0xDD71:
                    this.gift = source.readString();
                    break;
                case 0x7512:
                    this.toShopPresentPicUrl = source.readString();
                    break;
                case 0xBA3A:
                    this.toShopPresent = source.readString();
                    break;
                case 0x818D:
                    this.couponDiscountAmount = source.readString();
                    break;
                case 0xDAE4:
                    this.interestedNum = source.readInt();
                    break;
                case 0x582B:
                    this.activityRule = source.readString();
                    break;
                case 0xF154:
                    this.activityTitle = source.readString();
                    break;
                case 0x8277:
                    this.activityBeginDate = source.readString();
                    break;
                case 0x9484:
                    this.activityDateStr = source.readString();
                    break;
                case 0xEA2F:
                    this.couponFullCutAmountRule = source.readString();
                    break;
                case 0xF0B9:
                    this.activityDesc = source.readString();
                    break;
                case 0x7CD6:
                    this.couponType = source.readString();
                    break;
                case 0xBAA:
                    this.bizType = source.readString();
                    break;
                // An unmatched tag consumes only the tag int itself, not any value after it.
                default:
                    break;
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or zero-length input; null elements stay null at
     * the same index, so [a, null, b] becomes [a.toDPObject(), null, b.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(ImExtensionCouponActivityDo[] array) {
        DPObject[] dpobjects = null;
        if (array != null && array.length > 0) {
            dpobjects = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpobjects[i] = array[i].toDPObject();
                } else {
                    dpobjects[i] = null;
                }
            }
        }
        return dpobjects;
    }

    /**
     * The first four keys keep the lower-case spelling of the field names, while the rest start
     * with a capital letter; code reading this DPObject must use these exact keys, not the Gson
     * names.
     */
    public DPObject toDPObject() {
        return new DPObject("ImExtensionCouponActivityDo").edit()
                .putString("couponFullCutAmountRule", this.couponFullCutAmountRule)
                .putString("couponDiscountAmount", this.couponDiscountAmount)
                .putString("couponDescription", this.couponDescription)
                .putString("couponType", this.couponType)
                .putString("ActivityTitle", this.activityTitle)
                .putString("ActivityEndDate", this.activityEndDate)
                .putString("ActivityBeginDate", this.activityBeginDate)
                .putInt("ImSendUnitType", this.imSendUnitType)
                .putString("ShopId", this.shopId)
                .putInt("ActivityStatus", this.activityStatus)
                .putInt("InterestedNum", this.interestedNum)
                .putString("Gift", this.gift)
                .putString("Price", this.price)
                .putString("OriginalPrice", this.originalPrice)
                .putString("ActivityDateStr", this.activityDateStr)
                .putString("ActivityUrl", this.activityUrl)
                .putString("ActivityRule", this.activityRule)
                .putString("ActivityDesc", this.activityDesc)
                .putString("ShopName", this.shopName)
                .putString("IconPicUrl", this.iconPicUrl)
                .putString("OrderPresentPicUrl", this.orderPresentPicUrl)
                .putString("OrderPresent", this.orderPresent)
                .putString("ToShopPresentPicUrl", this.toShopPresentPicUrl)
                .putString("ToShopPresent", this.toShopPresent)
                .putString("BizType", this.bizType)
                .putInt("BizId", this.bizId)
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
