/*
 * Holds filter settings: three Pair option lists for order statuses, booking types and booking
 * time scopes, start and end date strings, a tab string and the inherited isPresent flag. decode
 * reads them from an Unarchiver stream, and writeToParcel and CREATOR exchange them as keyed
 * parcel entries ended by -1. toDPObject builds a named DPObject from them. All three constructors
 * set each string to "" and each list to an empty array, so a freshly built object has no null
 * fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class FilterCondition extends BasicModel {

    public static final DecodingFactory<FilterCondition> DECODER = new DecodingFactory<FilterCondition>() {
        public FilterCondition[] createArray(int size) {
            return (new FilterCondition[size]);
        }

        // A token of 64677 gives an instance with isPresent true. Any other token still yields an
        // object rather than null, with isPresent false.
        public FilterCondition createInstance(int token) {
            if (token == 64677) {
                return new FilterCondition();
            } else {
                return new FilterCondition(false);
            }
        }
    };

    public static final Parcelable.Creator<FilterCondition> CREATOR = new Parcelable.Creator<FilterCondition>() {
        public FilterCondition[] newArray(int size) {
            return (new FilterCondition[size]);
        }

        // Reads a key and then its value until the -1 marker. Because each value travels behind
        // its key, writeToParcel can emit fields in a different order from this switch and still
        // be read correctly. The object starts from the no-argument constructor, so keys missing
        // from the parcel leave "" or empty arrays.
        public FilterCondition createFromParcel(Parcel source) {
            FilterCondition parcelable = new FilterCondition();
            while (true) {
                int key = source.readInt();
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 2633: {
                        parcelable.isPresent = source.readInt() == 1;
                        break;
                    }
                    case 18292: {
                        parcelable.tab = source.readString();
                        break;
                    }
                    case 31117: {
                        parcelable.bookingTypes = source.createTypedArray(Pair.CREATOR);
                        break;
                    }
                    case 32681: {
                        parcelable.orderStatuses = source.createTypedArray(Pair.CREATOR);
                        break;
                    }
                    case 41412: {
                        parcelable.bookingTimeScopes = source.createTypedArray(Pair.CREATOR);
                        break;
                    }
                    case 42558: {
                        parcelable.startDate = source.readString();
                        break;
                    }
                    case 42757: {
                        parcelable.endDate = source.readString();
                        break;
                    }
                    default:
                        break;
                }
            }
            return parcelable;
        }
    };
    /**
     * 订单状态
     */
    @SerializedName("orderStatuses")
    public Pair[] orderStatuses;

    /**
     * 预约时间
     */
    @SerializedName("bookingTimeScopes")
    public Pair[] bookingTimeScopes;

    /**
     * Both dates are plain strings that this class stores and passes on as given, with "" as the
     * default.
     */
    @SerializedName("endDate")
    public String endDate;

    @SerializedName("startDate")
    public String startDate;
    /**
     * 跳转到哪个tab
     */
    @SerializedName("tab")
    public String tab;

    /**
     * 预约类型
     */
    @SerializedName("bookingTypes")
    public Pair[] bookingTypes;

    /**
     * Uses the same hashes CREATOR uses as parcel keys. Unknown hashes are skipped with
     * skipAnyObject. For example, a stream holding only the hash for tab leaves the dates "", the
     * three lists empty and isPresent at its constructor value.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: {
                    this.isPresent = decoder.readBoolean();
                    break;
                }
                case 18292: {
                    this.tab = decoder.readString();
                    break;
                }
                case 31117: {
                    this.bookingTypes = decoder.readArray(Pair.DECODER);
                    break;
                }
                case 32681: {
                    this.orderStatuses = decoder.readArray(Pair.DECODER);
                    break;
                }
                case 41412: {
                    this.bookingTimeScopes = decoder.readArray(Pair.DECODER);
                    break;
                }
                case 42558: {
                    this.startDate = decoder.readString();
                    break;
                }
                case 42757: {
                    this.endDate = decoder.readString();
                    break;
                }
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes every field, even empty ones, each behind its key, beginning with isPresent and
     * endDate. It closes with -1 so that the CREATOR loop stops; a null array is written with
     * length -1.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt((isPresent) ? 1 : 0);
        out.writeInt(42757);
        out.writeString(endDate);
        out.writeInt(42558);
        out.writeString(startDate);
        out.writeInt(18292);
        out.writeString(tab);
        out.writeInt(32681);
        out.writeTypedArray(orderStatuses, flags);
        out.writeInt(31117);
        out.writeTypedArray(bookingTypes, flags);
        out.writeInt(41412);
        out.writeTypedArray(bookingTimeScopes, flags);
        out.writeInt(-1);
    }

    /**
     * Converts element by element, keeping null slots in place. A null or empty input returns
     * null, not an empty array.
     */
    public static DPObject[] toDPObjectArray(FilterCondition[] array) {
        DPObject[] doArray;
        if ((array != null) && (array.length > 0)) {
            doArray = new DPObject[array.length];
            int index = array.length;
            int i = 0;
            while (i < index) {
                if (array[i] != null) {
                    doArray[i] = array[i].toDPObject();
                } else {
                    doArray[i] = null;
                }
                i++;
            }
        } else {
            doArray = null;
        }
        return doArray;
    }

    /**
     * The DPObject keys are IsPresent, Tab, OrderStatuses, BookingTypes and BookingTimeScopes,
     * while the dates use endDate and startDate in lower case. Anything reading this DPObject must
     * use these exact spellings.
     */
    public DPObject toDPObject() {
        return new DPObject("FilterCondition")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putString("endDate", endDate)
                .putString("startDate", startDate)
                .putString("Tab", tab)
                .putArray("OrderStatuses", Pair.toDPObjectArray(orderStatuses))
                .putArray("BookingTypes", Pair.toDPObjectArray(bookingTypes))
                .putArray("BookingTimeScopes", Pair.toDPObjectArray(bookingTimeScopes))
                .generate();
    }

    /**
     * Defaults to present, with empty strings and empty lists.
     */
    public FilterCondition() {
        isPresent = true;
        endDate = "";
        startDate = "";
        tab = "";
        orderStatuses = new Pair[0];
        bookingTypes = new Pair[0];
        bookingTimeScopes = new Pair[0];
    }

    public FilterCondition(boolean isPresent) {
        this.isPresent = isPresent;
        endDate = "";
        startDate = "";
        tab = "";
        orderStatuses = new Pair[0];
        bookingTypes = new Pair[0];
        bookingTimeScopes = new Pair[0];
    }

    /**
     * Sets the same defaults as the one-argument constructor; the depth argument affects no field.
     */
    public FilterCondition(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        endDate = "";
        startDate = "";
        tab = "";
        orderStatuses = new Pair[0];
        bookingTypes = new Pair[0];
        bookingTimeScopes = new Pair[0];
    }
}
